// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** YAML read with SnakeYAML: lists stay lists, maps in them stay LinkedHashMaps. */
public class YamlConfiguration extends FileConfiguration {

	@Override
	@SuppressWarnings("unchecked")
	public void load(Reader reader) {
		Object loaded = new Yaml().load(reader);
		values.clear();
		if (loaded instanceof Map) {
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) loaded).entrySet()) {
				values.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	/** An empty configuration when the file is missing, can't be read or isn't valid YAML, as on the host. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				config.load(file);
			} catch (IOException | RuntimeException e) {
				System.err.println("Cannot load " + file + ": " + e.getMessage());
			}
		}
		return config;
	}
}
