// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit;

public enum ChatColor {
	BLUE('9'), WHITE('f'), RED('c'), GRAY('7');

	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/**
	 * Turns altColorChar followed by a colour or format code into the section sign and that code.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		StringBuilder text = new StringBuilder(textToTranslate);
		for (int i = 0; i + 1 < text.length(); i++) {
			if (text.charAt(i) == altColorChar && CODES.indexOf(text.charAt(i + 1)) >= 0)
				text.setCharAt(i, '\u00a7');
		}
		return text.toString();
	}
}
