/*
 * Holds the state the other wTools classes share. onEnable builds a sidebar objective, loads the
 * config, constructs each helper with a reference to this object, looks up a Vault Permission
 * provider and registers the listener. reset and timeStep share the field t, so each timeStep
 * reports the milliseconds since the last reset or timeStep, printed only when debug is set.
 * VoteManager calls scoreboardManager while a vote runs.
 */
package pl.zalmetia.wtools;

import java.util.Calendar;
import java.util.HashMap;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Plugin extends JavaPlugin {
	public long boottime = System.currentTimeMillis();
	MSGManager msg;
	SntpClient ntpClient;

	Locale localeMgr;
	ConsoleCommandSender console;
	EventListener Listener;
	// command manager
	CommandManager CommandManager;
	VoteManager VoteManager;
	TimeLock tLock;
	TLRealTime tLockRealTime;
	Permission permission;
	HashMap<String, User> Users = new HashMap<String, User>();
	boolean debug = false;
	ScoreboardManager manager;
	Scoreboard board;
	Objective objective;
	private Calendar cal;
	/**
	 * Prefix for broadcast and every sendMessage overload; sendMessageN sends without it.
	 */
	public final String pdf = "[" + ChatColor.BLUE + "wTools"
			+ ChatColor.WHITE + "] ";
	/**
	 * Vote type codes that VoteManager.typeOfVote and scoreboardManager compare against.
	 */
	static final int voteBan = 1;
	static final int voteKick = 2;
	private long t;
	private static Plugin instance;

	void reset() {
		t = System.currentTimeMillis();
	}

	/**
	 * Callers pair it with a preceding reset, as onCommand and the scheduled tasks do, so the
	 * printed figure covers just that step.
	 */
	void timeStep(String msg) {
		if (!this.debug)
			return;
		sendMessage(console,
				"DEBUG " + (System.currentTimeMillis() - this.t) + "ms " + msg);
		this.t = System.currentTimeMillis();
	}

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		reset();
		boolean ret = this.CommandManager.onCommand(sender, command, label,
				args);
		timeStep("command: " + command.getName());
		return ret;
	}

	public void sendConsoleCommand(String message) {
		getServer().dispatchCommand(console, message);
		return;
	}

	public int returnOnlinePQ() {
		return getServer().getOnlinePlayers().length;
	}

	/**
	 * Redraws the shared sidebar: the title names the vote type and target, and three lines show
	 * the vote sum, the points needed and diffTime as seconds left. Scores are keyed by offline
	 * players named after the coloured locale strings, so those strings act as line labels. A
	 * typeOfVote other than voteKick or voteBan keeps the previous title.
	 */
	public void scoreboardManager(long diffTime, int typeOfVote, Player target) {
		String voteKickL = Locale.voteKickL;
		String voteBanL = Locale.voteBanL;
		// Capitalises the first character; an empty locale string would make substring(0, 1)
		// throw.
		voteKickL = voteKickL.substring(0, 1).toUpperCase()
				+ voteKickL.substring(1);
		voteBanL = voteBanL.substring(0, 1).toUpperCase() + voteBanL.substring(1);
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);

		if (typeOfVote == voteKick)
			objective.setDisplayName(voteKickL + " " + target.getName());
		else if (typeOfVote == voteBan)
			objective.setDisplayName(voteBanL + " " + target.getName());
		Score votesScore = objective.getScore(Bukkit.getOfflinePlayer(Colors(Locale.voteScoreboardAoV)));
		Score neededVotesScore = objective.getScore(Bukkit.getOfflinePlayer(Colors(Locale.voteScoreboardNAoV)));
		Score timeLeftScore = objective.getScore(Bukkit.getOfflinePlayer(Colors(Locale.voteScoreboardTL)));
		votesScore.setScore(VoteManager.sum);
		neededVotesScore.setScore(VoteManager.neededPoints);
		timeLeftScore.setScore((int)diffTime);

        // Everyone gets the same board object, so all online players see identical vote progress.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.setScoreboard(board);
        }

	}

	public String Colors(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	/**
	 * Builds HH:MM from the local clock plus the configured hour offset, with hour 0 shown as 24:
	 * with no offset, 00:07 gives "24:07" and 9:05 gives "09:05".
	 */
	public String getTime2() {
		this.cal = Calendar.getInstance();
		int hour = this.cal.get(Calendar.HOUR_OF_DAY)
				+ getConfig().getInt("timelock.realTimeOffset");
		if (hour == 0)
			hour = 24;
		String time = "";
		if (hour < 10)
			time = "0" + hour + ":";
		else
			time = hour + ":";
		int value = this.cal.get(Calendar.MINUTE);
		if (value < 10)
			time += "0" + value;
		else
			time += value;
		return time;
	}

	// maps the real time of day (plus the configured offset) onto the 24000-tick day cycle
	public long getCurrentTimeInServerTicks() {
		Calendar cal = Calendar.getInstance();
 
		 // Example with offset 0 at 12:00:00: seconds 43200, fraction 0.5, ticks 0.5 × 24000 +
		 // 18000 = 30000, which modulo 24000 is 6000, the game's noon. The +18000 puts real
		 // midnight on tick 18000, the game's midnight.
		 float hours = cal.get(Calendar.HOUR_OF_DAY) + getConfig().getInt("timelock.realTimeOffset");
		 float minutes = cal.get(Calendar.MINUTE) + hours*60F;
		 float seconds = cal.get(Calendar.SECOND) + minutes*60F;
 
		 float percentageOfDay = seconds/86400;
		 float ticksInDay = percentageOfDay*24000+18000;
		return (long) ticksInDay;
	}

	public void broadcast(String message) {
		getServer().broadcastMessage(Colors(pdf + message));
	}

	public void sendMessage(Player player, String msg) {
		player.sendMessage(Colors(pdf + msg));
	}

	public void sendMessage(CommandSender player, String msg) {
		player.sendMessage(Colors(pdf + msg));
	}
	public void sendMessageN(CommandSender player, String msg) {
		player.sendMessage(Colors(msg));
	}

	/**
	 * Does nothing when no online player has exactly this name.
	 */
	public void sendMessage(String playerName, String msg) {
		Player player = this.getServer().getPlayerExact(playerName);
		if (player != null) {
			player.sendMessage(Colors(pdf + msg));
		}
	}

	public void onEnable() {
		instance = this;
		reset();
		manager = getServer().getScoreboardManager();
		board = manager.getNewScoreboard();
		// The objective sits on its own board, not the server's main one, so only players given
		// this board in scoreboardManager see it.
		objective = board.registerNewObjective("test", "dummy");
		saveDefaultConfig();
		console = this.getServer().getConsoleSender();
		this.debug = getConfig().getBoolean("debug");
		// The timed tasks first run 20 ticks after scheduling, so every manager constructed below
		// exists by then.
		this.ntpClient = new SntpClient(this);
		this.tLockRealTime = new TLRealTime(this);
		this.tLock = new TimeLock(this);
		this.VoteManager = new VoteManager(this);
		this.msg = new MSGManager(this);
		this.localeMgr = new Locale(this);
		this.CommandManager = new CommandManager(this);
		this.Listener = new EventListener(this);
		// setup usage of permissions using Vault
		RegisteredServiceProvider<Permission> permissionProvider = getServer()
				.getServicesManager().getRegistration(Permission.class);
		// Without a Vault permission provider the permission field stays null.
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}

		// register the event listener
		getServer().getPluginManager().registerEvents(this.Listener, this);
		console.sendMessage(pdf
				+ "Ohaio gozaimasu! wTools is alive and kicking.");
		timeStep("on enable");

	}

	public static Plugin get() {
		return instance;
	}
}
