/*
 * Runs the plug-in's features end to end: start builds a StandInServer over a temporary folder,
 * optionally after writing an edited copy of the shipped config.yml, and enables the plug-in from
 * plugin.yml. Tests then feed typed lines through run, which returns and clears everything printed
 * since the last call, so each assertion sees only the output of its own lines. Players join with
 * the permissions written after their name, and most carry wtools.quizdone so the join quiz does
 * not hold their chat and commands. Timed features are driven by wait lines, which pass real time
 * in 50 ms ticks.
 */
package pl.zalmetia.wtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each job as a server runs it: the stand-in server loads the plug-in from plugin.yml and is fed
 * the lines the README lists.
 */
class PluginTest {
	/**
	 * JUnit gives each test a new empty folder, so no config.yml passes from one test to another.
	 */
	@TempDir
	File folder;
	/**
	 * start wraps it in an autoflushing PrintStream, so each println is in the buffer before run
	 * reads it.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;
	Plugin plugin;
	/**
	 * Kept because run clears the buffer that held the output of enabling.
	 */
	String started;

	/**
	 * Starts the plug-in; given pairs of texts, it first writes the shipped config.yml with each
	 * first text replaced by the second.
	 */
	void start(String... replacements) throws Exception {
		// With no pairs the plug-in writes config.yml itself.
		if (replacements.length > 0) {
			String config = read(Paths.get("src/main/resources/config.yml"));
			// String.replace changes every occurrence, and texts must come in pairs.
			for (int i = 0; i < replacements.length; i += 2)
				config = config.replace(replacements[i], replacements[i + 1]);
			configFile().toFile().getParentFile().mkdirs();
			Files.write(configFile(), config.getBytes(StandardCharsets.UTF_8));
		}
		// A second call, as in msglockBlocksBothWays, makes a new server and plug-in over the same
		// folder and buffer.
		server = new StandInServer(folder, new PrintStream(output, true, "UTF-8"));
		plugin = (Plugin) server.start();
		// run with no lines only collects what onEnable printed.
		started = run();
	}

	/**
	 * Feeds typed lines and returns what they printed.
	 */
	String run(String... lines) throws Exception {
		for (String line : lines)
			server.handle(line);
		// Includes what scheduled tasks printed during wait lines, since the server runs them on
		// this thread.
		String printed = output.toString("UTF-8");
		output.reset();
		return printed;
	}

	Path configFile() {
		return folder.toPath().resolve("plugins/wTools/config.yml");
	}

	static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesTheConfigAndGreets() throws Exception {
		start();
		assertTrue(read(configFile()).contains("quantityOfQuestions: 3"));
		assertTrue(started.contains("[console] [§9wTools§f] Ohaio gozaimasu!"));
		assertFalse(started.contains("DEBUG"));
	}

	@Test
	void debugAddsTimingLines() throws Exception {
		start("debug: false", "debug: true");
		assertTrue(started.contains("DEBUG"));
		assertTrue(run("join Ann").contains("[console] [§9wTools§f] DEBUG"));
	}

	@Test
	void theTimeComesFromTheNtpServer() throws Exception {
		// This test needs an NTP server answering on localhost.
		start("pool.ntp.org", "localhost");
		run("join Ann wtools.quizdone wtools.thetime", "join Bob wtools.quizdone");
		Matcher time = Pattern.compile("The time is §e(\\d\\d:\\d\\d:\\d\\d)").matcher(run("Ann: /thetime"));
		assertTrue(time.find());
		long off = Math.abs(ChronoUnit.SECONDS.between(LocalTime.parse(time.group(1)), LocalTime.now()));
		// A midnight crossing gives 86398 s or more, for example 23:59:59 against 00:00:01 is
		// -86398 s.
		assertTrue(off <= 2 || off >= 86398, "off by " + off + " s");
		assertTrue(run("Bob: /thetime").contains("You do not have permission"));
		// .invalid is a reserved top-level domain that never resolves, so after the reload the
		// request fails.
		Files.write(configFile(), read(configFile()).replace("localhost", "nohost.invalid")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(run("/wtools reload", "Ann: /thetime").contains("[Ann] [§9wTools§f] §cThe time server did not answer."));
	}

	@Test
	void wtoolsShowsCreditsAndReloads() throws Exception {
		start();
		assertTrue(run("/wtools").contains("wTools Quiz by Quill"));
		Files.write(configFile(), read(configFile()).replace("The config is reloaded", "Read anew")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(run("/wtools reload").contains("§aRead anew"));
		run("join Ann wtools.quizdone");
		// wtools.quizdone alone does not permit reloading, while the console has every permission.
		assertTrue(run("Ann: /wtools reload").contains("[Ann] §cYou do not have permission"));
	}

	static final String VOTERS[] = { "join Ann wtools.quizdone wtools.vote wtools.vote.1",
			"join Bob wtools.quizdone wtools.vote wtools.vote.1 wtools.vote.2",
			// no level 1: Cid adds nothing to the points of all, but votes with level 2
			"join Cid wtools.quizdone wtools.vote wtools.vote.2" };

	@Test
	void voteStartAndItsRefusals() throws Exception {
		start();
		// Two voters alone are too few, so Cid joins only after that refusal.
		run(VOTERS[0], VOTERS[1]);
		assertTrue(run("Ann: /votekick Bob").contains("Too few players"));
		run(VOTERS[2], "join Imm wtools.quizdone wtools.vote.immunity");
		assertTrue(run("Ann: /votekick").contains("Start a vote with /votekick"));
		assertTrue(run("Ann: /votekick Nobody").contains("No such player is online."));
		assertTrue(run("Ann: /votekick Imm").contains("That player cannot be voted on."));
		assertTrue(run("Ann: /votekick Ann").contains("You cannot vote on yourself."));
		assertTrue(run("/votekick Bob").contains("[console] /votekick <player>"));
		// the points of all are 1 + 2 + 0; half of 3 rounds up to 2
		String started = run("Ann: /votekick Cid");
		// The starter's own point counts at once.
		assertTrue(started.contains("[Ann] [§9wTools§f] §aYour vote has started."));
		assertTrue(started.contains("[broadcast] [§9wTools§f] §eAnn started a vote to kick Cid: 1 of 2 points."));
		assertTrue(run("Bob: /voteban Cid").contains("A vote is already running."));
	}

	@Test
	void voteAddsTheVotersPower() throws Exception {
		start();
		run(VOTERS);
		assertTrue(run("Ann: /vote").contains("You cannot vote now."));
		run("Ann: /voteban Bob");
		String voted = run("Cid: /vote");
		// Passing the needed 2 does not end the vote at once, as aVoteWithEnoughPointsPunishes
		// shows.
		assertTrue(voted.contains("§eCid voted: 3 of 2 points."));
		assertTrue(voted.contains("[Cid] [§9wTools§f] §aYour vote is counted."));
		assertTrue(run("Cid: /vote").contains("You cannot vote now."));
		assertTrue(run("/vote").contains("[console] /vote"));
	}

	@Test
	void aVoteWithEnoughPointsPunishes() throws Exception {
		start("timeOfVoteDuration: 60", "timeOfVoteDuration: 2");
		run(VOTERS);
		run("Ann: /votekick Bob", "Cid: /vote");
		// Scores print in the order the plug-in set them, and wait 1.05 is 21 of the vote's 40
		// ticks.
		assertEquals("[sidebar] Kick Bob\n[sidebar] Votes 3\n[sidebar] Needed votes 2\n"
				+ "[sidebar] Seconds left 1\n", run("wait 1.05", "sidebar Cid"));
		String ended = run("wait 1");
		// /kick is not this plug-in's command, so StandInServer only prints it as run by the
		// console.
		assertTrue(ended.contains("[console ran] /kick Bob"));
		assertTrue(ended.contains("The vote passed with 3 of 2 points."));
		assertEquals("[sidebar] Cid sees none\n", run("sidebar Cid"));
	}

	@Test
	void aVoteEndsByLeavingOrTooFewPoints() throws Exception {
		start("timeOfVoteDuration: 60", "timeOfVoteDuration: 1");
		run(VOTERS);
		run("Ann: /voteban Bob");
		String ended = run("wait 1.05");
		// Ann's 1 point stays below the needed 2, so no command runs.
		assertTrue(ended.contains("The vote failed with 1 of 2 points."));
		assertFalse(ended.contains("ran]"));
		// Bob leaves during a kick vote that passes, and at its end the console runs /tempban Bob
		// 1h, not /kick.
		run("Ann: /votekick Bob", "Cid: /vote", "quit Bob");
		assertTrue(run("wait 2").contains("[console ran] /tempban Bob 1h"));
	}

	@Test
	void stopVoteEndsTheVote() throws Exception {
		start();
		run(VOTERS);
		run("Ann: /votekick Bob");
		assertTrue(run("Ann: /stopvote").contains("[Ann] /stopvote"));
		// The console may stop the vote and is named CONSOLE.
		assertTrue(run("/stopvote").contains("[broadcast] [§9wTools§f] §eCONSOLE stopped the vote."));
		assertTrue(run("Ann: /vote").contains("You cannot vote now."));
	}

	@Test
	void tlAnswersEachTime() throws Exception {
		start();
		run("join Ann wtools.quizdone wtools.timelock", "join Bob wtools.quizdone");
		assertTrue(run("Ann: /tl").contains("TimeLock by Tobmark"));
		assertTrue(run("Ann: /tl day").contains("The time of world is locked."));
		assertTrue(run("Ann: /tl 0").contains("The time must be a number"));
		assertTrue(run("Ann: /tl dusk").contains("The time must be a number"));
		assertTrue(run("Ann: /tl off").contains("The time of world is unlocked."));
		// The console is refused when it names no world, while /tl night world_nether later works.
		assertTrue(run("/tl day").contains("You need to be an player instance"));
		assertTrue(run("Bob: /tl day").contains("[Bob] /tl <ticks|day|night|realtime|off> [world]"));
	}

	@Test
	void lockedWorldsAreHeld() throws Exception {
		// Adds a time map under the same section as maps.
		start("  maps: []", "  maps: [world, world_nether]\n  time: {world: 5000, world_nether: 96000}");
		run("wait 1.05");
		assertEquals("[time] world 5000\n", run("time world"));
		// Cut to the time of day, since callsForOtherPlugins allows values above 24000;
		// world_nether must show this, not its stored 96000.
		long realtime = plugin.getCurrentTimeInServerTicks() % 24000;
		String nether = run("time world_nether");
		// One tick of slack covers the clock moving between the task and this call.
		assertTrue(Math.abs(Long.parseLong(nether.trim().split(" ")[2]) - realtime) <= 1, nether);
	}

	@Test
	void tlAndMsglockSaveWhateverReloadedBefore() throws Exception {
		start();
		// The reload comes first, and the changes after it must still reach the file.
		run("join Tim wtools.quizdone wtools.timelock wtools.msglock", "/wtools reload");
		run("Tim: /tl day", "/tl night world_nether", "Tim: /msglock", "wait 1.05");
		// day holds world at 9000 and night holds world_nether at 16000.
		assertEquals("[time] world 9000\n[time] world_nether 16000\n", run("time world", "time world_nether"));
		FileConfiguration saved = new FileConfiguration();
		saved.load(configFile().toFile());
		assertEquals(Arrays.asList("world", "world_nether"), saved.getStringList("timelock.maps"));
		assertEquals(9000, saved.getLong("timelock.time.world"));
		assertEquals(16000, saved.getLong("timelock.time.world_nether"));
		assertEquals(Arrays.asList("Tim"), saved.getStringList("locked"));
	}

	@Test
	void messagesGoBothWays() throws Exception {
		start();
		run("join Alice aliquam.user wtools.msg wtools.response wtools.quizdone",
				"join Bobby aliquam.user wtools.msg wtools.response wtools.quizdone");
		// /r has no target before any message arrives.
		assertTrue(run("Bobby: /r hi").contains("You have no one to answer."));
		// bo reaches Bobby, the only online name starting with it in any case.
		assertEquals("[Alice] §c[To Bobby§c] §7hello there\n[Bobby] §c[From Alice§c] §7hello there\n",
				run("Alice: /m bo hello there"));
		// /r answers whoever last wrote to Bobby.
		assertEquals("[Bobby] §c[To Alice§c] §7hi\n[Alice] §c[From Bobby§c] §7hi\n", run("Bobby: /r hi"));
		// Bobbyjo's name starts with Bobby, yet /r to the departed Bobby must not reach him.
		run("quit Bobby", "join Bobbyjo aliquam.user wtools.msg wtools.quizdone");
		assertTrue(run("Alice: /r back").contains("That player is offline."));
		assertTrue(run("Alice: /m console psst").contains("[console] §c[From Alice§c] §7psst"));
		assertTrue(run("Alice: /m zed hi").contains("No such player is online."));
		assertTrue(run("Alice: /m").contains("/m <player> <message>"));
	}

	@Test
	void msglockBlocksBothWays() throws Exception {
		start();
		run("join Ala aliquam.user wtools.msg wtools.msglock wtools.quizdone",
				"join Ola aliquam.user wtools.msg wtools.quizdone");
		assertTrue(run("Ala: /msglock").contains("Your private messages are locked."));
		// The lock blocks sending too.
		assertTrue(run("Ala: /m ola hi").contains("Unlock your private messages"));
		assertTrue(run("Ola: /m ala hi").contains("That player has locked private messages."));
		assertTrue(run("Ala: /msglock").contains("Your private messages are unlocked."));
		assertTrue(run("Ola: /m ala hi").contains("[Ala] §c[From Ola"));
		assertTrue(run("Ola: /msglock").contains("[Ola] §cYou do not have permission"));
		// Ola in the saved locked list stays locked on a new server.
		start("locked: []", "locked: [Ola]");
		run("join Ala aliquam.user wtools.msg wtools.quizdone", "join Ola");
		assertTrue(run("Ala: /m ola hi").contains("That player has locked private messages."));
	}

	/**
	 * The right answer to the last question shown.
	 */
	static String answer(String printed) {
		// The loop keeps the last question printed; its first letter M, W or H gives a, b or c, so
		// "Question 2: W..." gives b.
		Matcher question = Pattern.compile("Question \\d: (\\w)").matcher(printed);
		String first = null;
		while (question.find())
			first = question.group(1);
		return "abc".charAt("MWH".indexOf(first)) + "";
	}

	@Test
	void theQuizGatesNewPlayers() throws Exception {
		start();
		run("join Ann wtools.quizdone");
		// Newt has no wtools.quizdone, so joining starts the quiz.
		String joined = run("join Newt");
		assertTrue(joined.contains("Welcome! Answer a few questions"));
		assertTrue(joined.contains("Type a, b or c"));
		String first = answer(joined);
		String wrong = first.equals("a") ? "b" : "a";
		String failed = run("Newt: " + wrong);
		// A wrong answer repeats question 1.
		assertTrue(failed.contains("Wrong answer.") && failed.contains("Question 1:"));
		// During the quiz Newt's chat and commands reach no one.
		assertEquals("[Ann] <Ann> hi\n", run("Newt: what?", "Newt: /wtools", "Ann: hi"));
		String second = run("Newt: " + answer(failed));
		assertTrue(second.contains("Question 2:"));
		String third = run("Newt: " + answer(second));
		assertTrue(third.contains("Question 3:"));
		// The three answers are a, b and c in some order.
		assertEquals(3, (answer(failed) + answer(second) + answer(third)).chars().distinct().count());
		assertTrue(run("Newt: " + answer(third)).contains("You passed the quiz."));
		assertEquals("[Ann] <Newt> hello\n[Newt] <Newt> hello\n", run("Newt: hello"));
	}

	@Test
	void quittingForgetsTheQuiz() throws Exception {
		start();
		String joined = run("join Newt");
		assertTrue(run("Newt: " + answer(joined)).contains("Question 2:"));
		run("quit Newt");
		// Quitting drops quiz progress, so Newt restarts at question 1.
		assertTrue(run("join Newt").contains("Question 1:"));
	}

	@Test
	void signsTakeColoursWithPermission() throws Exception {
		start();
		run("join Ann wtools.quizdone wtools.colors", "join Bob wtools.quizdone");
		// &c and &l become § codes, while && and &z stay, since & and z are no codes; split with
		// -1 keeps the empty last line.
		assertEquals("[sign] §cRed|&&§lbold|&z|\n", run("sign Ann &cRed|&&&lbold|&z|"));
		assertEquals("[sign] &cRed|||\n", run("sign Bob &cRed|||"));
	}

	@Test
	void callsForOtherPlugins() throws Exception {
		start();
		assertSame(plugin, Plugin.get());
		Calendar now = Calendar.getInstance();
		String minute = String.format("%02d", now.get(Calendar.MINUTE));
		// Only the minute is checked, so a minute turning between the two reads fails the test.
		assertTrue(plugin.getTime2().matches("\\d\\d:" + minute), plugin.getTime2());
		long ticks = plugin.getCurrentTimeInServerTicks();
		assertTrue(ticks >= 18000 && ticks <= 42000);
		run("join Ann wtools.quizdone");
		plugin.sendMessage("Ann", "&ahi");
		// An offline name is ignored.
		plugin.sendMessage("Nobody", "hi");
		// & codes become § codes and the wTools prefix is added.
		assertEquals("[Ann] [§9wTools§f] §ahi\n", run());
	}
}
