/*
 * Sends private messages between players and the console, and handles replies and per-player
 * locks. message and response both show the text to both sides. Each then records the other as its
 * last partner in a static history map keyed by lower-case name. lock toggles the sender's name in
 * the locked list and saves it under locked in the config. isLock checks that list before each
 * message goes out.
 */
package pl.zalmetia.wtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MSGManager {

    /**
     * Static, so every instance shares the locks and the history. Names in locked keep their case,
     * and names in history are lower-case.
     */
    private static List<String> locked = new ArrayList<>();
    private static Map<String, String> history = new HashMap<>();
    private FileConfiguration con;
    
    Plugin plugin;
    
    public MSGManager(Plugin plugin){
    	this.plugin = plugin;
    	con = plugin.getConfig();
    	// Locks saved before a restart hold from the start.
    	locked = con.getStringList("locked");
    }

    /**
     * Initiate a conversation with a player
     */
    public void message(final CommandSender s, final String[] args) {
        // Both aliquam.user and wtools.msg are required.
        if (!s.hasPermission("aliquam.user") || !s.hasPermission("wtools.msg")) {
            plugin.sendMessageN(s, Locale.noPermissions);
            return;
        }

        if (args == null || args.length < 2) {
            plugin.sendMessageN(s, "&c/m <player> <message>");
            return;
        }
        
        // Resolves the recipient by prefix, so a partial name reaches the first online player it
        // matches.
        CommandSender r = getCommandSender(args[0]);
        
        if (r == null){
        	plugin.sendMessageN(s, Locale.msgNoSuchPlayer);
        	return;
        }
        
        if(isLock(s, r)) return;
        
        String msg = prepareMessage(args, 1);

        s.sendMessage(ChatColor.RED + "[" + Locale.msgTo + " " + getDisplayName(r) + ChatColor.RED + "] " + ChatColor.GRAY + msg);
        r.sendMessage(ChatColor.RED + "[" + Locale.msgFrom + " " + getDisplayName(s) + ChatColor.RED + "] " + ChatColor.GRAY + msg);

        // Both directions are recorded, so either side can answer with response. A later
        // conversation overwrites the entry.
        history.put(s.getName().toLowerCase(), r.getName().toLowerCase());
        history.put(r.getName().toLowerCase(), s.getName().toLowerCase());
    }

    /**
     * Reply to the last conversation partner.
     */
    public void response(final CommandSender s, final String[] args) {
        if (!s.hasPermission("aliquam.user") || !s.hasPermission("wtools.response")) {
            plugin.sendMessageN(s, Locale.noPermissions);
            return;
        }

        if (args == null || args.length == 0) {
            plugin.sendMessageN(s, "&c/r <message>");
            return;
        }
        
        if (!history.containsKey(s.getName().toLowerCase())) {
            plugin.sendMessageN(s, Locale.msgNoConversation);
            return;
        }

        // The stored name is matched exactly, so the reply reaches the partner or no one.
        String name = history.get(s.getName().toLowerCase());
        // The console's name is stored lower-cased as console, so it is resolved to the console
        // sender and not looked up as a player.
        CommandSender r = name.equals("console") ? Bukkit.getConsoleSender() : plugin.getServer().getPlayerExact(name);

        if (r == null) {
            plugin.sendMessageN(s, Locale.msgOfflinePlayer);
            return;
        }
        
        if(isLock(s, r)) return;

        String msg = prepareMessage(args, 0);

        s.sendMessage(ChatColor.RED + "[" + Locale.msgTo + " " + getDisplayName(r) + ChatColor.RED + "] " + ChatColor.GRAY + msg);
        r.sendMessage(ChatColor.RED + "[" + Locale.msgFrom + " " + getDisplayName(s) + ChatColor.RED + "] " + ChatColor.GRAY + msg);

        history.put(s.getName().toLowerCase(), r.getName().toLowerCase());
        history.put(r.getName().toLowerCase(), s.getName().toLowerCase());
    }

    /**
     * Toggle the sender's message lock and save it to the config.
     */
    public void lock(final CommandSender s) {
        if (!s.hasPermission("wtools.msglock")) {
            plugin.sendMessageN(s, Locale.noPermissions);
            return;
        }

        // The list is reread from the config before toggling so the saved state is the base. It is
        // then written back and saved to disk.
        con = plugin.getConfig();
        locked = con.getStringList("locked");
        if (locked.contains(s.getName())) {
            locked.remove(s.getName());
            plugin.sendMessageN(s, Locale.msgLockOff);
        } else {
            locked.add(s.getName());
            plugin.sendMessageN(s, Locale.msgLockOn);
        }
        
        con.set("locked", locked);
        plugin.saveConfig();
        
    }

    /**
     * Find the console, or an online player by a name or display name prefix.
     */
    private CommandSender getCommandSender(String name) {
        if (name.equalsIgnoreCase("CONSOLE"))
            return Bukkit.getConsoleSender();
        name = name.toLowerCase();
        // Players are checked in the server's order, and the first match by name or display name
        // wins, without regard to case. With Abby and Abel online, ab returns whichever comes
        // first.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(name) ||
                    p.getDisplayName().toLowerCase().startsWith(name)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Joins args from start onward with single spaces. For args bob, hi, there and start 1, the
     * result is hi there. Callers have already checked that args[start] exists.
     */
    private String prepareMessage(String[] args, int start) {
        String result = args[start];
        for (int i = start+1; i < args.length; i++) {
            result += " "+args[i];
        }

        return result;
    }

    /**
     * The sender's own lock is checked first, so a locked sender gets msgLocked even when the
     * partner is also locked. Names are matched exactly as lock stored them. Returns true after
     * telling the sender.
     */
    public boolean isLock(final CommandSender sender, final CommandSender other) {
        if (locked.contains(sender.getName())) {
            plugin.sendMessageN(sender, Locale.msgLocked);
            return true;
        } else if (locked.contains(other.getName())) {
            plugin.sendMessageN(sender, Locale.msgPlayerHasLocked);
            return true;
        }
        return false;
    }

    /**
     * The console has no display name, so CONSOLE is shown in its place.
     */
    private String getDisplayName(final CommandSender s) {
        if (s instanceof Player)
            return ((Player) s).getDisplayName();
        else
            return "CONSOLE";
    }
	
}
