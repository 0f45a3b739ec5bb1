// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/**
	 * Runs task after delay ticks, then every period ticks; 20 ticks make a second.
	 */
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
