// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	String getVersion();

	List<Player> getOnlinePlayers();

	Player getPlayer(String name);

	World getWorld(String name);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Logger getLogger();

	ConsoleCommandSender getConsoleSender();
}
