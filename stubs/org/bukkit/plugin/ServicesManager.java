// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.plugin;

public interface ServicesManager {
	/**
	 * Null when no provider of that service is registered.
	 */
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
