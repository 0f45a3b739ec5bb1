// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.event;

/**
 * In the order handlers are called.
 */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
