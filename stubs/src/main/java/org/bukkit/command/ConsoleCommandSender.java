// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().getLogger().info("[console] " + message);
	}
}
