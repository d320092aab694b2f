// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), GRAY('7'), BLUE('9'), GREEN('a'), RED('c'), WHITE('f'), BOLD('l');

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
