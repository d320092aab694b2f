// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
	DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll(COLOR_CHAR + "[0-9a-fk-or]", "");
	}
}
