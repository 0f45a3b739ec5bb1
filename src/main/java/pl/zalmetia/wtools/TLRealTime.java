/*
 * Every 3 ticks after a 20-tick delay, sets each world in Locale.tlMaps whose stored lock is
 * 96000, the realtime marker written by TimeLock, to the tick matching the real clock.
 */
package pl.zalmetia.wtools;

import java.util.List;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class TLRealTime implements Runnable {

	Plugin plugin;
	private FileConfiguration con;

	public TLRealTime(Plugin plugin) {
		this.plugin = plugin;
		this.con = plugin.getConfig();
		plugin.getServer().getScheduler()
				.scheduleSyncRepeatingTask(plugin, this, 20L, 3L);
	}

	@Override
	public void run() {
		// Re-read each run so a reloaded configuration is seen.
		this.con = this.plugin.getConfig();
		List<String> maps = Locale.tlMaps;
		if (maps == null)
			return;
		for (String map : maps) {
			World world = plugin.getServer().getWorld(map);
			if (world == null)
				continue;
			if (con.getLong("timelock.time." + map) == 96000L) {
				plugin.reset();
				world.setTime(this.plugin.getCurrentTimeInServerTicks());
				plugin.timeStep("lockrealtime");
			}
		}
	}

}
