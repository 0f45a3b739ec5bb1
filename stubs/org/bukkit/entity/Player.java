// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends CommandSender, OfflinePlayer {
	World getWorld();

	String getDisplayName();

	void setScoreboard(Scoreboard scoreboard);
}
