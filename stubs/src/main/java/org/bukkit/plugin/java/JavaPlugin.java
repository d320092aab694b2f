// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File dataFolder;
	private FileConfiguration config;

	/** Called once by the server that loads the plugin. */
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** A resource of the plugin's jar. */
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	/** The data folder's config.yml, loaded once, with the jar's config.yml as its defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			YamlConfiguration defaultConfig = new YamlConfiguration();
			defaultConfig.load(new InputStreamReader(defaults));
			config.setDefaults(defaultConfig);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
