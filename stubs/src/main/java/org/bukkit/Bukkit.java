// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server newServer) {
		server = newServer;
	}

	public static String getVersion() {
		return server.getVersion();
	}

	public static List<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
}
