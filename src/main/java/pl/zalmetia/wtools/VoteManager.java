/*
 * Runs at most one kick or ban vote at a time; a non-null owner marks it pending. startVote checks
 * the preconditions, fixes the needed points and casts the owner's vote, and voteFor counts each
 * later voter once. run fires every 20 ticks, refreshes the sidebar through
 * Plugin.scoreboardManager and calls finishVote once the configured duration has passed.
 * finishVote runs the configured console command if enough points came in; stopVote cancels
 * without punishing.
 */
package pl.zalmetia.wtools;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class VoteManager implements Runnable {
	Plugin plugin;
	private FileConfiguration con;
	ConsoleCommandSender console;
	Player owner;
	Player target;
	List<Player> voters = new ArrayList<Player>();
	int typeOfVote;// typeOfVote = 1 = ban, 2 = kick
	int sum;
	int neededPoints;
	long startTime;

	public VoteManager(Plugin plugin) {
		this.plugin = plugin;
		this.con = plugin.getConfig();
		plugin.getServer().getScheduler()
				.scheduleSyncRepeatingTask(plugin, this, 20L, 20L);
	}

	boolean isVotePending() {
		if (owner != null)
			return true;
		return false;
	}

	int getNeededPoints(int type) {
		String addIn = "";
		if (type == Plugin.voteBan)
			addIn = "Ban";
		if (type == Plugin.voteKick)
			addIn = "Kick";
		// Example: neededKickVotePercentage 50 with 7 total power gives 0.5 × 7 + 0.5 = 4.0, so 4;
		// adding 0.5 before truncating rounds halves up.
		float neededPercentage = ((float) this.con.getDouble("vote.needed"
				+ addIn + "VotePercentage")) / 100F;
		float availableVotes = getSumOfAll();
		return (int) (neededPercentage * availableVotes + 0.5);
	}

	boolean startVote(Player owner, Player target, int typeOfVote) {
		// /wtools reload swaps in a new configuration object.
		this.con = plugin.getConfig();
		if (isVotePending()) {
			this.plugin.sendMessage(owner, Locale.voteStartFailed);
			return false;
		}
		if (plugin.returnOnlinePQ() < this.con.getInt("vote.minimumPlayers")) {
			this.plugin.sendMessage(owner, Locale.voteTooFewPlayers);
			return false;
		}

		if (owner == target) {
			this.plugin.sendMessage(owner, Locale.voteCannotPunishYourself);
			return false;
		}
		
		
		// owner must be set before voteFor, which refuses while no vote is pending. neededPoints
		// is computed once here from the players online at this moment.
		this.owner = owner;
		this.target = target;
		this.typeOfVote = typeOfVote;
		this.neededPoints = getNeededPoints(typeOfVote);
		voters.clear();
		sum = 0;

		voteFor(owner);

		startTime = System.currentTimeMillis();
		return true;
	}

	int getSumOfAll() {
		int sumOfAll = 0;
		Player[] players = this.plugin.getServer().getOnlinePlayers();
		int qoVotePowers = this.con.getInt("vote.quantityOfVotePowers");
		for (Player player : players) {
			int playerPower = 0;
			// Stops at the first missing level, so a player holding levels 1 and 3 but not 2
			// counts votePower.1 here, while voteFor takes the highest level held, votePower.3.
			for (int voteLevel = 1; voteLevel <= qoVotePowers; voteLevel++) {
				if (player.hasPermission("wtools.vote." + voteLevel))
					playerPower = this.con.getInt("vote.votePower." + voteLevel);
				else {
					break;
				}
			}
			sumOfAll += playerPower;
		}
		return sumOfAll;
	}

	boolean finishVote() {
		// Cleared first so the vote stops being pending even when this returns early.
		this.owner = null;
        for (Player online : Bukkit.getOnlinePlayers()) {
        	online.setScoreboard(plugin.manager.getNewScoreboard());
        }
		if (this.sum >= this.neededPoints) {
			String command;

			if (typeOfVote == Plugin.voteBan)
				command = this.con.getString("vote.banCommand");
			else if (typeOfVote == Plugin.voteKick) {
				// The alternate kick command is used when the target has already left.
				if (this.plugin.getServer().getPlayerExact(this.target.getName()) == null)
					command = this.con.getString("vote.alternateKickCommand");
				else
					command = this.con.getString("vote.kickCommand");
			} else {
				// Unknown vote type: nothing is run or broadcast.
				return false;
			}
			String timeOfPunish = this.con.getString("vote.timeOfPunishment");
			String timeOfAltPunish = this.con.getString("vote.timeOfAlternatePunishment");
			command = command.replace("#p", this.target.getName());
			command = command.replace("#tiime", timeOfAltPunish);
			command = command.replace("#time", timeOfPunish);
			this.plugin.sendConsoleCommand(command);

			String votePunished = Locale.votePunished;
			votePunished = votePunished.replace("#points", this.sum + "");
			votePunished = votePunished.replace("#neededpoints", this.neededPoints + "");
			this.plugin.broadcast(votePunished);
			return true;
		} else {
			String voteNotPunished = Locale.voteNotPunished;
			
			voteNotPunished = voteNotPunished.replace("#points", this.sum + "");
			voteNotPunished = voteNotPunished.replace("#neededpoints", this.neededPoints + "");
			plugin.broadcast(this.plugin.Colors(voteNotPunished));
		}
		return false;
	}

	boolean stopVote(CommandSender sender) {
		if (!isVotePending())
			return false;
		if (!sender.hasPermission("wtools.vote.stop"))
			return false;
		// voters and sum are left as they are; startVote clears them at the next start.
		this.owner = null;
		String voteStopped = Locale.voteStopped;
		voteStopped = voteStopped.replace("#sender", sender.getName());
		plugin.broadcast(voteStopped);
        for (Player online : Bukkit.getOnlinePlayers()) {
        	online.setScoreboard(plugin.manager.getNewScoreboard());
        }
  
		return true;
	}

	boolean voteFor(Player sender) {
		// Relies on Player equality, so a repeated vote by the same player is rejected.
		if (this.voters.contains(sender))
			return false;
		if (!isVotePending())
			return false;
		int qoVotePowers = this.con.getInt("vote.quantityOfVotePowers");
		int power = 0;
		for (int i = 1; i <= qoVotePowers; i++) {
			if (sender.hasPermission("wtools.vote." + i)) {
				power = this.con.getInt("vote.votePower." + i);
			}
		}
		this.voters.add(sender);
		this.sum += power;
		return true;
	}

	@Override
	public void run() {
		if (isVotePending()) {
			this.plugin.reset();
			long actualTime = System.currentTimeMillis();
			// Whole seconds elapsed: 15.7 s gives 15, so a 60-second vote shows 45 left. The
			// sidebar is redrawn before the finish check, so its last update shows 0 or less.
			long diffTime = (actualTime - startTime) / 1000;
			int lenghtOfVote = this.con.getInt("vote.timeOfVoteDuration");
			long timeToEnd = lenghtOfVote - diffTime;
			this.plugin.scoreboardManager(timeToEnd, typeOfVote,	target);
			if (diffTime >= lenghtOfVote) {
				finishVote();
			}
			plugin.timeStep("vote run");

		}

	}

}
