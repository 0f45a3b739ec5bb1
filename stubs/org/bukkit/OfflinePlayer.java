// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit;

public interface OfflinePlayer {
	String getName();
}
