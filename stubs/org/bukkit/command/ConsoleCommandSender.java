// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
