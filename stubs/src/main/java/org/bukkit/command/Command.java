// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.command;

/** A command that plugin.yml declares. */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
