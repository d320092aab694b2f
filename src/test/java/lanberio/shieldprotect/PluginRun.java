package lanberio.shieldprotect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;
import standin.StandInServer;

/**
 * The plugin as the stand-in server loads it from its plugin.yml, with its own classes, in the tests'
 * run folder, played by console lines.
 */
class PluginRun {
	static final File DATA = new File("plugins/ProtectionFields");

	final StandInServer server;
	final JavaPlugin plugin;
	final Console console;

	/** Starts on the files left by an earlier run, if any. */
	PluginRun(boolean holographicDisplays) throws Exception {
		server = new StandInServer(new PrintStream(new ByteArrayOutputStream()), holographicDisplays);
		plugin = server.load(new File(System.getProperty("plugin.classes")));
		server.enable(plugin);
		server.tick(1);
		console = new Console(server);
	}

	/** A first start: no files from earlier runs. */
	static PluginRun fresh() throws Exception {
		delete(new File("plugins"));
		StandInServer.WORLDS.delete();
		return new PluginRun(true);
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Plays the lines and returns what was printed meanwhile. */
	String play(String... lines) throws Exception {
		int from = server.getOutput().size();
		for (String line : lines) {
			console.run(line);
		}
		List<String> printed = new ArrayList<String>(server.getOutput().subList(from, server.getOutput().size()));
		return String.join("\n", printed);
	}

	/** The lines that build a field: a chest at x y z on the structure block, which is also on its four sides. */
	static String[] field(String owner, int x, int y, int z, String block) {
		return new String[] {
				"set " + x + " " + (y - 1) + " " + z + " " + block,
				"set " + (x + 1) + " " + y + " " + z + " " + block,
				"set " + (x - 1) + " " + y + " " + z + " " + block,
				"set " + x + " " + y + " " + (z + 1) + " " + block,
				"set " + x + " " + y + " " + (z - 1) + " " + block,
				"place " + owner + " " + x + " " + y + " " + z + " CHEST" };
	}

	static String[] join(String[]... parts) {
		List<String> all = new ArrayList<String>();
		for (String[] part : parts) {
			all.addAll(Arrays.asList(part));
		}
		return all.toArray(new String[0]);
	}
}
