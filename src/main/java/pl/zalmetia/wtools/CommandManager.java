/*
 * Routes the plugin's commands by name to handlers and sends the replies, with text taken from
 * Locale's static strings. Votes go to VoteManager, time locks to TimeLock, private messages to
 * MSGManager, and the time lookup to an NTP client. The boolean each handler gives is returned to
 * Bukkit, where false means the usage text is shown.
 */
package pl.zalmetia.wtools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandManager {
	
	Plugin plugin;
	VoteManager VoteManager;
	TimeLock TimeLock;
	MSGManager MSGManager;
	SntpClient ntpClient;
	Locale localeMgr;
	private FileConfiguration con;
	
	/**
	 * Manager references are read from the plugin once, so the plugin must have created them
	 * before this constructor runs.
	 */
	public CommandManager(Plugin plugin){
		this.plugin = plugin;
		this.VoteManager = plugin.VoteManager;
		this.TimeLock = plugin.tLock;
		this.MSGManager = plugin.msg;
		this.ntpClient = plugin.ntpClient;
		this.localeMgr = plugin.localeMgr;
		con = plugin.getConfig();
	}
	
	/**
	 * Command names are compared case-insensitively. Handlers that return nothing fall through to
	 * true. False comes back for an unrecognized name, and from vote and votePunish when the
	 * sender is not a player.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		String cmdName = cmd.getName();
		
		if (cmdName.equalsIgnoreCase("thetime")) {
			theTime(sender);
		} else if(cmdName.equalsIgnoreCase("wtools")){
			if (args.length == 0){
				plugin.sendMessage(sender, "&2wTools TimeLock by Quill. (c)2013\nwTools VoteBan by Quill. (c)2013\n" +
						"wTools TheTime by Quill. (c)2013\nwTools Messages by Marlo, modified by Quill. (c)2012-13\n" +
						"wTools Quiz by Quill. (c)2013");
				return true;
			} else if(args[0].equalsIgnoreCase("reload")){
				if(sender.hasPermission("wtools.reload")){
					reloadConfig(sender);
					return true;
				} else {
					plugin.sendMessageN(sender, Locale.noPermissions);
					return true;
				}
			}
		} else if(cmdName.equalsIgnoreCase("votekick")){
			return votePunish(sender, args, Plugin.voteKick);
		} else if(cmdName.equalsIgnoreCase("voteban")){
			return votePunish(sender, args, Plugin.voteBan);
		} else if(cmdName.equalsIgnoreCase("vote")){
			return vote(sender, args);
		} else if(cmdName.equalsIgnoreCase("stopvote")){
			return VoteManager.stopVote(sender);
		} else if(cmdName.equalsIgnoreCase("tl")){
			return TimeLock.timeCommand(sender, args);
		} else if(cmdName.equalsIgnoreCase("message")) {
			MSGManager.message(sender, args);
		} else if (cmd.getName().equalsIgnoreCase("response")) {
            MSGManager.response(sender, args);
        } else if (cmd.getName().equalsIgnoreCase("msglock")){
        	MSGManager.lock(sender);
        } else
			return false;
		return true;
	}
	
	
	/**
	 * Requires wtools.thetime. The server address is Locale.ntpUrl, read from thetime.ntpserver,
	 * and 300 is passed along as given.
	 */
	private void theTime(CommandSender sender){
		if(!sender.hasPermission("wtools.thetime")){
			plugin.sendMessage(sender, Locale.noPermissions);
			return ;
		}
		
		if(!ntpClient.requestTime(Locale.ntpUrl, 300)){
			plugin.sendMessage(sender, "&cThe time server did not answer.");
			return;
		}
		// Date treats the value as milliseconds since the epoch, and SimpleDateFormat uses the JVM
		// default time zone in 24-hour form, so a local time of 14:05:09 prints as 14:05:09.
		long date = ntpClient.getNtpTime();
		
		Date d=new Date(date); 
	    DateFormat format = new SimpleDateFormat("HH:mm:ss");
	    String formattedD=format.format(d);
	    plugin.sendMessage(sender, (Locale.ttime + " " + Locale.ttimecolor + formattedD + Locale.ttimeend));
	}
	
	/**
	 * Locale.reload rereads the config and refreshes every static message before the confirmation
	 * is sent, so the reply already uses the new text.
	 */
	private void reloadConfig(CommandSender sender){
		localeMgr.reload();
		plugin.sendMessage(sender, Locale.reload);
	}
	
	/**
	 * The player's vote goes to VoteManager.voteFor. On success the totals for #points and
	 * #neededpoints are read from VoteManager after voteFor has returned.
	 */
	private boolean vote(CommandSender sender, String[] args){
		if(!sender.hasPermission("wtools.vote")){
			plugin.sendMessageN(sender, Locale.noPermissions);
			return true;
		}
		if(!(sender instanceof Player)) return false;
		Player theSender = (Player) sender;
		if(!VoteManager.voteFor(theSender)){
			return denyVote(sender, Locale.voteFailed);
		}
		String voteAdded = Locale.voteAdded;
		voteAdded = voteAdded.replace("#sender", sender.getName());
		voteAdded = voteAdded.replace("#points", VoteManager.sum+"");
		voteAdded = voteAdded.replace("#neededpoints", VoteManager.neededPoints+"");
		plugin.broadcast(voteAdded);
		plugin.sendMessage(sender, Locale.votePassed);
		return true;
	}
	
	/**
	 * The type is Plugin.voteKick or Plugin.voteBan. Checks run in order: permission, empty
	 * argument, console sender, unknown exact name, then an immune target. Each failure stops
	 * before VoteManager.startVote is reached.
	 */
	private boolean votePunish(CommandSender sender, String[] args, int type){
		
		if(sender.hasPermission("wtools.vote")){
			
			if(args.length == 0) { plugin.sendMessage(sender, plugin.Colors(Locale.howToVote)); return true; }
			if(args[0].length() <= 0){ plugin.sendMessageN(sender, Locale.noPermissions); return true; }
			if(!(sender instanceof Player)) return false;
			Player theSender = (Player) sender;
			Player target = plugin.getServer().getPlayerExact(args[0]);
			if(target == null){ return denyVote(sender, Locale.votePlayerNotFound); }
			if(target.hasPermission("wtools.vote.immunity")){ return denyVote(sender, Locale.votePlayerHasImmunity); }
			
			// When startVote returns false, this method ends with true and sends no message of its
			// own.
			if(!VoteManager.startVote(theSender, target, type)) return true;
			plugin.sendMessage(sender, Locale.voteStartPassed);
			
			String typeOfPunish = "";
			// /wtools reload swaps in a new configuration object.
			con = plugin.getConfig();
			// Any other type leaves the label empty, so #typeofpunish is removed from the
			// broadcast.
			if(type == Plugin.voteKick){
				typeOfPunish = con.getString("locale.voteKick");
			} else if (type == Plugin.voteBan){
				typeOfPunish = con.getString("locale.voteBan");
			}
			
			String voteHasStarted = Locale.voteHasStarted;
			voteHasStarted = voteHasStarted.replace("#sender", sender.getName());
			voteHasStarted = voteHasStarted.replace("#typeofpunish", typeOfPunish);
			voteHasStarted = voteHasStarted.replace("#player", target.getName());
			voteHasStarted = voteHasStarted.replace("#points", VoteManager.sum+"");
			voteHasStarted = voteHasStarted.replace("#neededpoints", VoteManager.neededPoints+"");
			plugin.broadcast(voteHasStarted);
		
			return true;
			
		}
		
		plugin.sendMessageN(sender, Locale.noPermissions);
		return true;
	}
	
	
	/**
	 * Sends the text with plugin.pdf in front straight to the sender and returns true, so callers
	 * can return the result as their own.
	 */
	private boolean denyVote(CommandSender sender, String message){
		sender.sendMessage(plugin.pdf+message);
		return true;
	}
	
	
}
