// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean hasPermission(String name);

	void sendMessage(String message);
}
