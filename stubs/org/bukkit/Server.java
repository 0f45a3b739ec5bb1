// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Only the Server methods used here; Bukkit's Server interface declares many more.
 */
public interface Server {
	BukkitScheduler getScheduler();

	Player[] getOnlinePlayers();

	Player getPlayerExact(String name);

	OfflinePlayer getOfflinePlayer(String name);

	World getWorld(String name);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	int broadcastMessage(String message);

	ConsoleCommandSender getConsoleSender();

	ScoreboardManager getScoreboardManager();

	ServicesManager getServicesManager();

	PluginManager getPluginManager();
}
