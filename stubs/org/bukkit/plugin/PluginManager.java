// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
}
