/*
 * Per-player quiz state: sendQuestion prints the question at position currentQuestion of
 * orderOfQuestions, numbered from 1, followed by its a, b and c answers from questions.<n> in the
 * config.
 */
package pl.zalmetia.wtools;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class User {
	private Plugin plugin;
	private Player player;
	/**
	 * Question numbers from the config, in the order they are asked.
	 */
	List<Integer> orderOfQuestions = new ArrayList<Integer>();
	int currentQuestion = 0;

	User(Player player, Plugin plugin) {
		this.player = player;
		this.plugin = plugin;
	}

	public void sendQuestion() {
		FileConfiguration con = plugin.getConfig();
		// currentQuestion must be below orderOfQuestions.size(), otherwise get throws
		// IndexOutOfBoundsException.
		int questionNumber = orderOfQuestions.get(currentQuestion);
		this.plugin.sendMessage(player, plugin.Colors(Locale.question) + " " + (currentQuestion+1) + ": "
				+ con.getString("questions." + questionNumber + ".question"));
		this.plugin.sendMessage(
				player,
				"A. "
						+ con.getString("questions." + questionNumber
								+ ".answers.a"));
		this.plugin.sendMessage(
				player,
				"B. "
						+ con.getString("questions." + questionNumber
								+ ".answers.b"));
		this.plugin.sendMessage(
				player,
				"C. "
						+ con.getString("questions." + questionNumber
								+ ".answers.c"));
	}
}
