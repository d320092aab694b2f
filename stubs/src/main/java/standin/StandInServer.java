// Stand-in for the Minecraft server (the host): loads plugins by their plugin.yml, keeps worlds and players,
// runs ticks, fires events and runs commands, and prints what happens.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	/** The worlds' blocks and chests, saved at stop in the working directory, as the host saves its map. */
	public static final File WORLDS = new File("worlds.txt");
	private final PrintStream out;
	private final List<String> output = new ArrayList<String>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final List<Player> players = new ArrayList<Player>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Object[]> commands = new HashMap<String, Object[]>();

	/** Worlds "world" and "world_nether" as saved last; HolographicDisplays counts as enabled unless left out. */
	public StandInServer(PrintStream out, boolean holographicDisplays) throws IOException {
		this.out = out;
		worlds.put("world", new World("world"));
		worlds.put("world_nether", new World("world_nether"));
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print(record.getLevel() == Level.INFO ? record.getMessage() : "[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		pluginManager.setEnabled("HolographicDisplays", holographicDisplays);
		Bukkit.setServer(this);
		if (WORLDS.exists()) {
			for (String line : Files.readAllLines(WORLDS.toPath(), StandardCharsets.UTF_8)) {
				String[] words = line.split(" ");
				worlds.get(words[0]).load(words);
			}
		}
	}

	/** Prints a line without its colour codes and keeps it in the output. */
	public void print(String line) {
		line = ChatColor.stripColor(line);
		output.add(line);
		out.println(line);
	}

	public List<String> getOutput() {
		return output;
	}

	/** Loads a plugin jar (or classes folder) by its plugin.yml: main class, name, commands and aliases. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File jar) throws Exception {
		ClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
		InputStream in = loader.getResourceAsStream("plugin.yml");
		if (in == null) {
			throw new IllegalArgumentException(jar + " holds no plugin.yml");
		}
		Map<String, Object> description = new Yaml().load(in);
		in.close();
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File("plugins", name));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
				Object[] command = {plugin, new Command(entry.getKey())};
				// A command or alias that a later plugin also declares replaces the earlier entry
				// here, and no plugin-name prefix is registered; the host keeps the first command
				// and reaches the other only through its plugin-name prefix.
				commands.put(entry.getKey().toLowerCase(), command);
				if (entry.getValue() != null && entry.getValue().get("aliases") instanceof List) {
					for (Object alias : (List<Object>) entry.getValue().get("aliases")) {
						commands.put(String.valueOf(alias).toLowerCase(), command);
					}
				}
			}
		}
		plugins.add(plugin);
		return plugin;
	}

	public void enable(JavaPlugin plugin) {
		print("[INFO] Enabling " + plugin.getName());
		plugin.onEnable();
		pluginManager.setEnabled(plugin.getName(), true);
	}

	/** Disables the plugins, then saves the worlds. */
	public void disableAll() throws IOException {
		for (JavaPlugin plugin : plugins) {
			print("[INFO] Disabling " + plugin.getName());
			plugin.onDisable();
			pluginManager.setEnabled(plugin.getName(), false);
		}
		scheduler.cancelAll();
		PrintWriter writer = new PrintWriter(WORLDS, "UTF-8");
		for (World world : worlds.values()) {
			world.save(writer);
		}
		writer.close();
	}

	/** Runs ticks at 20 a second. */
	public void tick(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			long start = System.currentTimeMillis();
			scheduler.tick();
			long left = 50 - (System.currentTimeMillis() - start);
			if (left > 0) {
				Thread.sleep(left);
			}
		}
	}

	public boolean isCommand(String label) {
		return commands.containsKey(label.toLowerCase());
	}

	/** Runs a command line (without the slash) for the sender, as plugin.yml declares it. */
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		Object[] command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return ((JavaPlugin) command[0]).onCommand(sender, (Command) command[1], words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			logger.severe("Unhandled exception executing command '" + line + "': " + e);
			e.printStackTrace();
			return false;
		}
	}

	/** A player joins in world "world" at 0 64 0. */
	public Player join(String name, boolean op) {
		World world = getWorld("world");
		// Every join lands at 0 64 0 in "world" in this stub, whereas the host uses the world's
		// spawn point, or the place where a returning player last stood.
		Player player = new Player(name, new Location(world, 0, 64, 0));
		player.setOp(op);
		players.add(player);
		world.getEntities().add(player);
		print(name + " joined the game");
		return player;
	}

	@Override
	public String getVersion() {
		return "git-StandIn (MC: 1.12.2)";
	}

	@Override
	public List<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players);
	}

	@Override
	public Player getPlayer(String name) {
		// Only a whole name matches here, ignoring case; the host's getPlayer also accepts the
		// start of an online player's name.
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** Each plugin gets its own classes, looked up in its jar first, as on a freshly started server. */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL jar, ClassLoader parent) {
			super(new URL[] {jar}, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> found = findLoadedClass(name);
				if (found == null) {
					try {
						found = findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
				return found;
			}
		}

		@Override
		public URL getResource(String name) {
			URL found = findResource(name);
			return found != null ? found : super.getResource(name);
		}
	}
}
