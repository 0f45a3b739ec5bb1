// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Objective {
	void setDisplaySlot(DisplaySlot slot);

	void setDisplayName(String displayName);

	Score getScore(OfflinePlayer player);
}
