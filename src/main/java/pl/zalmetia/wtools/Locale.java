/*
 * Loads every user-facing message and a few settings from the plugin config into static fields
 * that the other classes read directly. Constructing Locale runs reload once, so the fields are
 * null until then. reload can run again later to refresh the fields in place. Because the fields
 * are static, every reader sees the values from the latest reload.
 */
package pl.zalmetia.wtools;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Locale {

	Plugin plugin;
	private FileConfiguration con;
	
	/**
	 * These are the parts of the time reply: ttime, then ttimecolor, the formatted clock, then
	 * ttimeend.
	 */
	public static String ttime;
	public static String ttimeend;
	public static String ttimecolor;
	/**
	 * Not a message but the NTP server address, read from thetime.ntpserver rather than the locale
	 * section.
	 */
	public static String ntpUrl;
	public static String reload;
	
	/**
	 * voteHasStarted and voteAdded may carry #sender, #player, #typeofpunish, #points and
	 * #neededpoints. CommandManager replaces these before broadcasting.
	 */
	public static String voteStartPassed;
	public static String votePlayerNotFound;
	public static String votePlayerHasImmunity;
	public static String votePassed;
	public static String voteFailed;
	public static String voteHasStarted;
	public static String voteAdded;
	public static String howToVote;
	public static String votePunished;
	public static String voteNotPunished;
	public static String voteStopped;
	public static String voteTooFewPlayers;
	public static String voteStartFailed;
	public static String voteCannotPunishYourself;
	public static String voteKickL;
	public static String voteBanL;
	public static String voteScoreboardAoV;
	public static String voteScoreboardTL;
	public static String voteScoreboardNAoV;

    public static String timeLocked;
    public static String timeUnlocked;
    public static String timeIncorrect;

    public static String question;
    public static String passed;
    public static String failed;
    public static String helloOne;
    public static String helloTwo;
	
	public static String noPermissions;
	
	/**
	 * msgTo and msgFrom label the two sides of a private message. The others are the refusals that
	 * MSGManager sends.
	 */
	public static String msgNoSuchPlayer, msgNoConversation, msgOfflinePlayer, msgFrom, msgTo, msgLockOn, msgLockOff, msgLocked, msgPlayerHasLocked;
	
	/**
	 * This is the number of quiz questions, and it sets the length of each player's shuffled
	 * question order. It is 0 when neither the config nor its defaults hold the key.
	 */
	public static int qoQuestions;
	public static List<String> tlMaps;
	
	public Locale(Plugin plugin){
		this.plugin = plugin;
		reload();
	}
	
	/**
	 * reloadConfig rereads the file, and getConfig is called only after it, so the values come
	 * from the fresh object. A string key missing from the file and its defaults becomes null, and
	 * a missing tlMaps becomes an empty list. The result is always true.
	 */
	public boolean reload(){
		plugin.reloadConfig();
		con = plugin.getConfig();
		
		ttime = con.getString("locale.thetime");
		ttimeend = con.getString("locale.thetimeEnd");
		ttimecolor = con.getString("locale.thetimeColor");
		ntpUrl = con.getString("thetime.ntpserver");
		reload = con.getString("locale.reload");
		
		voteStartPassed = con.getString("locale.voteStartPassed");
		votePlayerNotFound = con.getString("locale.votePlayerNotFound");
		votePlayerHasImmunity = con.getString("locale.votePlayerHasImmunity");
		votePassed = con.getString("locale.votePassed");
		voteFailed = con.getString("locale.voteFailed");
		voteHasStarted = con.getString("locale.voteHasStarted");
		voteAdded = con.getString("locale.voteAdded");
		howToVote = con.getString("locale.howToVote");
		votePunished = con.getString("locale.votePunished");
		voteNotPunished = con.getString("locale.voteNotPunished");
		voteStopped = con.getString("locale.voteStopped");
		voteTooFewPlayers = con.getString("locale.voteTooFewPlayers");
		voteStartFailed = con.getString("locale.voteStartFailed");
		voteCannotPunishYourself = con.getString("locale.voteCannotPunishYourself");
		voteKickL = con.getString("locale.voteKick");
		voteBanL = con.getString("locale.voteBan");
		voteScoreboardAoV = con.getString("locale.voteSbAmountOfVotes");
		voteScoreboardTL = con.getString("locale.voteSbTimeLeft");
		voteScoreboardNAoV = con.getString("locale.voteSbNeededVotes");
		
		timeLocked = con.getString("locale.timeLockedSuccessfully");
        timeUnlocked = con.getString("locale.timeUnlockedSuccessfully");
        timeIncorrect = con.getString("locale.timeLockTimeNotCorrect");
        
        question = con.getString("locale.question");
        passed = con.getString("locale.quizPassed");
        failed = con.getString("locale.quizFailed");
        helloOne = con.getString("locale.firstHelloMessage");
        helloTwo = con.getString("locale.secondHelloMessage");
		
		noPermissions = con.getString("locale.noPermissions");
		
		msgNoSuchPlayer = con.getString("locale.msgNoSuchPlayer");
    	msgNoConversation = con.getString("locale.msgNoConversation");
    	msgOfflinePlayer = con.getString("locale.msgOfflinePlayer");
    	msgFrom = con.getString("locale.msgFrom");
    	msgTo = con.getString("locale.msgTo");
    	msgLockOn = con.getString("locale.msgLockOn");
    	msgLockOff = con.getString("locale.msgLockOff");
    	msgLocked = con.getString("locale.msgLocked");
    	msgPlayerHasLocked = con.getString("locale.msgPlayerHasLocked");
    	
    	qoQuestions = con.getInt("quantityOfQuestions");
    	tlMaps = con.getStringList("timelock.maps");
		
    	return true;
	}
	
}
