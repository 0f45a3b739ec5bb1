/*
 * Runs a join quiz that blocks chat and commands until a player holds wtools.quizdone. Joining
 * registers a User with a shuffled question order in plugin.Users, and chat answers move it
 * forward. A wrong answer replaces the User with a new one that has a new order. Passing grants
 * the permission and removes the entry, and quitting also removes it. Sign text gets colour codes
 * for players with wtools.colors.
 */
package pl.zalmetia.wtools;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener {
	
	private Plugin plugin;
	private Random r = new Random();
	
	public EventListener(Plugin plugin){
		this.plugin = plugin;
	}
	
	/**
	 * Draws random indices and retries a duplicate by stepping i back, which builds a permutation
	 * of 0 to qoQuestions-1. For 3 questions, the draws 2, 2, 0, 1 give the order 2, 0, 1. With 0
	 * questions the order stays empty.
	 */
	private User registerUser(Player player){
		User user = new User(player, this.plugin);
		for(int i=0; i<Locale.qoQuestions; i++){
            int x = r.nextInt(Locale.qoQuestions);
            if(!user.orderOfQuestions.contains(x)) user.orderOfQuestions.add(x);
            else --i;
        }
		plugin.Users.put(player.getName(), user);
		return user;
	}
	
	private void unregisterUser(String name){
		plugin.Users.remove(name);
	}
	
	private boolean doneQuiz(Player p){
		return p.hasPermission("wtools.quizdone");
	}
	
	/**
	 * Runs after the NORMAL handler below, which has already cancelled chat from quiz-takers. When
	 * the speaker has passed, recipients who have not passed are removed, so quiz-takers never see
	 * regular chat.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
    public void onChatEventHideFromQuiz(AsyncPlayerChatEvent event) {
		
		plugin.reset();
		
		if(!event.isCancelled()){
			if(doneQuiz(event.getPlayer())){
				// Iterates over a copy, because removing from the recipient set while iterating
				// over it would fail.
				Set<Player> players = new HashSet<Player>(event.getRecipients());
				for(final Player p : players){
					if(!doneQuiz(p)){
						event.getRecipients().remove(p);
					}
				}
			}
		}
		
		plugin.timeStep("chat event 2");
		
	}
	
	@EventHandler
	public void onChatEvent(AsyncPlayerChatEvent event) {
		
		plugin.reset();
		
		Player player = event.getPlayer();
		if(!doneQuiz(player)){
			
			// The answer is cancelled so it never reaches chat. Any text other than a, b or c is
			// ignored and the current question stays.
			event.setCancelled(true);
			
			User user = plugin.Users.get(player.getName());
			String correctAnswer = plugin.getConfig().getString("questions." + user.orderOfQuestions.get(user.currentQuestion)
					+ ".correctAnswer");
			
			String Answer = event.getMessage();
			if(!(Answer.equalsIgnoreCase("a") || Answer.equalsIgnoreCase("b") || Answer.equalsIgnoreCase("c"))) return;			
			
			if(Answer.equalsIgnoreCase(correctAnswer)){
				
				user.currentQuestion++;
				// The target count is read live from quantityOfQuestions in the config, not from
				// Locale.qoQuestions.
				if(user.currentQuestion >= plugin.getConfig().getInt("quantityOfQuestions")){
					plugin.sendMessage(player, Locale.passed);
					plugin.permission.playerAdd(player, "wtools.quizdone");
					unregisterUser(player.getName());
					return;
				} else {
					user.sendQuestion();
				}
				
			} else {
				plugin.sendMessage(player, Locale.failed);
				unregisterUser(player.getName());
				// A fresh User with a new random order replaces the old one.
				user=registerUser(player);
				user.sendQuestion();
			}
			
		}
		
		plugin.timeStep("chat event 1");
		
	}
	
	@EventHandler
	public void onCommandEvent(PlayerCommandPreprocessEvent event) {
		
		plugin.reset();
		
		// Every command from a player without the quiz permission is blocked. An event another
		// listener has already cancelled is left alone.
		if(!event.isCancelled() && !doneQuiz(event.getPlayer()))
			event.setCancelled(true);
		
		plugin.timeStep("on command");
		
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		
		plugin.reset();
		
		Player player = event.getPlayer();
		if(!doneQuiz(player)){
			
			User user = registerUser(player);
			plugin.sendMessage(player, Locale.helloOne);
			plugin.sendMessage(player, Locale.helloTwo);
			user.sendQuestion();
			
		}
		
		plugin.timeStep("player join");
		
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		
		plugin.reset();
		
		unregisterUser(event.getPlayer().getName());
		
		plugin.timeStep("player quit");
		
	}
	
	@EventHandler
    public void onSignCreate(SignChangeEvent event){
        if(!(event.getPlayer().hasPermission("wtools.colors"))) return;
        String[] lines = event.getLines();
        for(int i=0; i<lines.length; i++){
              event.setLine(i, ChatColor.translateAlternateColorCodes('&', lines[i]));
        }
    }
	
}
