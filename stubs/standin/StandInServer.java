// Stand-in for a Minecraft server with Vault, for running and testing this plug-in here (see
// README): it loads the plug-in from plugin.yml as a server does and plays the host's part through
// the Bukkit API stand-ins in stubs/, and no more. It reads typed lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the server, scheduler, plug-in manager, services manager and scoreboard manager in one
 * object, driven by typed lines through handle, and prints whatever any sender receives with its
 * label in brackets. Unlike a real server, ticks pass only on wait lines, getRegistration knows
 * only Vault's Permission, which adds to a player's own list, and only two worlds exist.
 */
public class StandInServer implements Server, BukkitScheduler, PluginManager, ServicesManager,
		ScoreboardManager {

	private final File folder;
	private final PrintStream out;
	private final Map<String, Place> worlds = new HashMap<String, Place>();
	private final Map<String, Person> players = new LinkedHashMap<String, Person>();
	private final Console console = new Console();
	private final List<Task> tasks = new ArrayList<Task>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;
	private Permission permission;
	private long ticks;

	/**
	 * folder is the server's working folder; whatever anyone receives is printed to out.
	 */
	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		worlds.put("world", new Place("world"));
		worlds.put("world_nether", new Place("world_nether"));
	}

	/**
	 * Loads the plug-in named by plugin.yml on the classpath, with its data folder
	 * plugins/NAME/, registers a Vault permission provider, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin start() throws Exception {
		Bukkit.setServer(this);
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader()
				.getResourceAsStream("plugin.yml"));
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		permission = new Permission() {
			@Override
			public boolean playerAdd(Player player, String name) {
				return ((Person) player).permissions.add(name);
			}
		};
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Carries out one typed line (see README).
	 */
	public void handle(String line) throws Exception {
		String[] words = line.split(" ");
		if (line.startsWith("/")) {
			dispatchCommand(console, line.substring(1));
		} else if (words[0].equals("join")) {
			Person player = new Person(words[1], Arrays.asList(words).subList(2, words.length));
			players.put(player.getName(), player);
			callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			callEvent(new PlayerQuitEvent(players.get(words[1])));
			players.remove(words[1]);
		} else if (words[0].equals("sign")) {
			SignChangeEvent event = new SignChangeEvent(players.get(words[1]),
					line.split(" ", 3)[2].split("\\|", -1));
			callEvent(event);
			out.println("[sign] " + String.join("|", event.getLines()));
		} else if (words[0].equals("wait")) {
			// Each tick sleeps 50 ms on this thread and runs the due tasks, so wait 1 is 20 ticks.
			for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--)
				tick();
		} else if (words[0].equals("time")) {
			out.println("[time] " + words[1] + " " + worlds.get(words[1]).time);
		} else if (words[0].equals("sidebar")) {
			printSidebar(players.get(words[1]));
		} else if (line.contains(": ")) {
			Person player = players.get(line.substring(0, line.indexOf(": ")));
			String text = line.substring(line.indexOf(": ") + 2);
			if (text.startsWith("/")) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player);
				callEvent(event);
				if (!event.isCancelled())
					dispatchCommand(player, text.substring(1));
			} else {
				// This event is called on the handling thread, not asynchronously as on a server.
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text,
						new LinkedHashSet<Player>(players.values()));
				callEvent(event);
				if (!event.isCancelled()) {
					for (Player recipient : event.getRecipients())
						recipient.sendMessage("<" + player.getName() + "> " + text);
				}
			}
		} else {
			out.println("[server] unknown line: " + line);
		}
	}

	private void tick() throws InterruptedException {
		Thread.sleep(50);
		ticks++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (ticks >= task.next) {
				task.next += task.period;
				task.runnable.run();
			}
		}
	}

	private void callEvent(Object event) throws Exception {
		for (EventPriority priority : EventPriority.values()) {
			for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
				Method method = handler.getKey();
				if (method.getAnnotation(EventHandler.class).priority() == priority
						&& method.getParameterTypes()[0].isInstance(event))
					method.invoke(handler.getValue(), event);
			}
		}
	}

	private void printSidebar(Person player) {
		Goal shown = null;
		if (player.scoreboard != null) {
			for (Goal objective : player.scoreboard.objectives) {
				if (objective.slot == DisplaySlot.SIDEBAR)
					shown = objective;
			}
		}
		if (shown == null) {
			out.println("[sidebar] " + player.getName() + " sees none");
			return;
		}
		out.println("[sidebar] " + shown.displayName);
		for (Map.Entry<String, Integer> score : shown.scores.entrySet())
			out.println("[sidebar] " + score.getKey() + " " + score.getValue());
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0].toLowerCase();
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
			List<?> aliases = (List<?>) command.getValue().get("aliases");
			if (command.getKey().equals(label) || aliases != null && aliases.contains(label)) {
				// The usage from plugin.yml is sent as written, whereas Bukkit first puts the
				// label in place of <command>.
				if (!plugin.onCommand(sender, new Command(command.getKey()), words[0],
						Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage((String) command.getValue().get("usage"));
				return true;
			}
		}
		// Commands that plugin.yml does not name are printed, not carried out.
		out.println("[" + ((Sender) sender).label + " ran] /" + commandLine);
		return true;
	}

	@Override
	public int broadcastMessage(String message) {
		out.println("[broadcast] " + message);
		return players.size() + 1;
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
		tasks.add(new Task(task, ticks + delay, period));
		return tasks.size();
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.put(method, listener);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		if (service != Permission.class)
			return null;
		return new RegisteredServiceProvider<T>((T) permission);
	}

	@Override
	public Scoreboard getNewScoreboard() {
		return new Board();
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public ScoreboardManager getScoreboardManager() {
		return this;
	}

	@Override
	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/**
	 * The whole name, in any case.
	 */
	@Override
	public Player getPlayerExact(String name) {
		for (Person player : players.values())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(final String name) {
		return new OfflinePlayer() {
			@Override
			public String getName() {
				return name;
			}
		};
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true,
				"UTF-8"));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				if (!line.trim().isEmpty())
					server.handle(line.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class Task {
		final Runnable runnable;
		long next;
		final long period;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private static class Place implements World {
		final String name;
		long time;

		Place(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setFullTime(long time) {
			this.time = time;
		}

		/**
		 * Sets the time of the current day, which has 24000 ticks.
		 */
		@Override
		public void setTime(long time) {
			// Bukkit instead moves the clock forward a day when the new time of day is below the
			// current one, while this can set it back.
			this.time = this.time - this.time % 24000 + time % 24000;
		}
	}

	private abstract class Sender implements CommandSender {
		final String label;

		Sender(String label) {
			this.label = label;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + label + "] " + message);
		}
	}

	private class Console extends Sender implements ConsoleCommandSender {
		Console() {
			super("console");
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	}

	private class Person extends Sender implements Player {
		final List<String> permissions;
		Board scoreboard;

		Person(String name, List<String> permissions) {
			super(name);
			this.permissions = new ArrayList<String>(permissions);
		}

		@Override
		public String getName() {
			return label;
		}

		@Override
		public String getDisplayName() {
			return label;
		}

		@Override
		public boolean hasPermission(String name) {
			return permissions.contains(name);
		}

		@Override
		public World getWorld() {
			// Every player is in world.
			return worlds.get("world");
		}

		@Override
		public void setScoreboard(Scoreboard scoreboard) {
			this.scoreboard = (Board) scoreboard;
		}
	}

	private static class Board implements Scoreboard {
		final List<Goal> objectives = new ArrayList<Goal>();

		@Override
		public Objective registerNewObjective(String name, String criteria) {
			Goal objective = new Goal();
			objectives.add(objective);
			return objective;
		}
	}

	private static class Goal implements Objective {
		final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		DisplaySlot slot;
		String displayName;

		@Override
		public void setDisplaySlot(DisplaySlot slot) {
			this.slot = slot;
		}

		@Override
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public Score getScore(final OfflinePlayer player) {
			return new Score() {
				@Override
				public void setScore(int score) {
					scores.put(player.getName(), score);
				}
			};
		}
	}
}
