/*
 * Locks world time per map. timeCommand records or removes a lock in Locale.tlMaps, timelock.maps
 * and timelock.time.<map>, then saves and reloads the config; run re-applies each stored time
 * every 140 ticks. Locks equal to 96000 are left to TLRealTime.
 */
package pl.zalmetia.wtools;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class TimeLock implements Runnable {

	Plugin plugin;
	private FileConfiguration con;

	public TimeLock(Plugin plugin) {
		this.plugin = plugin;
		this.con = plugin.getConfig();
		plugin.getServer().getScheduler()
				.scheduleSyncRepeatingTask(plugin, this,
						20L, 140L);
	}

	public boolean timeCommand(CommandSender sender, String[] args) {
		if (!sender.hasPermission("wtools.timelock")) {
			return false;
		}
		// Locale.reload may have swapped in a new configuration object since the last /tl.
		this.con = this.plugin.getConfig();
		if (args.length < 1) {
			this.plugin.sendMessage(sender, "&2wTools TimeLock by Tobmark. (r) 2013.");
			return true;
		}
		// Reached only with at least one argument; "off" removes the lock for the named map or,
		// without a name, the sender's world.
		if (args.length > 0) {
			if (args[0].equals("off")) {
				String map = null;
				Player player;
				if (args.length <= 1) {
					if (!(sender instanceof Player)) {
						this.plugin.sendMessage(sender,
								"You need to be an player instance to do this.");
						return false;
					}
					player = (Player) sender;
					map = player.getWorld().getName();
				} else
					map = args[1];
				List<String> maps = Locale.tlMaps;
				if (maps.contains(map)) {
					// maps is the same list object as Locale.tlMaps, so this edits the in-memory
					// list before it is written to the config.
					maps.remove(map);
				}
				con.set("timelock.maps", maps);
				// Setting null deletes the key from the configuration.
				con.set("timelock.time." + map, null);
				plugin.saveConfig();
				Locale.tlMaps = maps;
				String timeUnlocked = Locale.timeUnlocked;
				timeUnlocked = timeUnlocked.replace("#map", map);
				plugin.sendMessage(sender, timeUnlocked);
				plugin.reloadConfig();
				this.con = this.plugin.getConfig();
				return true;
			}
		}
		int desiredTime = 0;
		String timeString = null;
		try {
			// A number is used directly as the tick, e.g. "6000"; any other word is matched below.
			// "0" parses to 0 and leaves no word, so it ends at timeIncorrect.
			desiredTime = Integer.valueOf(args[0]);
		} catch (NumberFormatException timeException) {
			timeString = args[0];
		}
		if (desiredTime == 0) {
			if ("day".equals(timeString)) {
				desiredTime = 9000;
			} else {
				if ("night".equals(timeString)) {
					desiredTime = 16000;
				} else if ("realtime".equals(timeString)) {
					// A marker rather than a real tick: run skips it and TLRealTime follows the
					// real clock instead.
					desiredTime = 96000;
				} else {
					this.plugin.sendMessage(sender, Locale.timeIncorrect);

					return false;
				}
			}
		}
		Player player;
		List<String> maps = Locale.tlMaps;
		String map;
		if (args.length <= 1) {
			if (!(sender instanceof Player)) {
				this.plugin.sendMessage(sender,
						"You need to be an player instance to do this.");
				return false;
			}
			player = (Player) sender;
			map = player.getWorld().getName();
		} else
			map = args[1];
		if (!maps.contains(map)) {
			maps.add(map);
		}
		con.set("timelock.maps", maps);
		con.set("timelock.time." + map, (long) desiredTime);
		plugin.saveConfig();
		Locale.tlMaps = maps;
		String timeLocked = Locale.timeLocked;
		timeLocked =  timeLocked.replace("#map", map);
		plugin.sendMessage(sender, timeLocked);
		// Reload from disk after saving; the new configuration object then replaces con.
		plugin.reloadConfig();
		this.con = this.plugin.getConfig();
		return true;
	}

	@Override
	public void run() {
	    // /wtools reload swaps in a new configuration object.
	    this.con = this.plugin.getConfig();
	    List<String> maps = Locale.tlMaps;
	    if (maps == null) {
	      return;
	    }
	    for (String map : maps) {
	    	plugin.reset();
	        World world = plugin.getServer().getWorld(map);
	        if (world == null)
	          continue; 
	        // realtime locks are handled by TLRealTime
	        if (con.getLong("timelock.time." + map) == 96000L)
	        	continue;
	        // A missing key reads as 0, so an unset map gets a default of 12000, and a stored 0 is
	        // replaced the same way.
	        if (con.getLong("timelock.time." + map) == 0) {
	            con.set("timelock.time." + map, 12000);
	            plugin.saveConfig();
	        } 
	        world.setFullTime(con.getLong("timelock.time." + map));
	        plugin.timeStep("timelock");
	    }
	}

}
