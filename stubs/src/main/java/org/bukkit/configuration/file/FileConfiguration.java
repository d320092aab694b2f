// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Top-level keys and their values; a key missing here falls back to the defaults. */
public abstract class FileConfiguration {
	protected Map<String, Object> values = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;

	public void load(File file) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			load(reader);
		} finally {
			reader.close();
		}
	}

	public abstract void load(Reader reader);

	public Object get(String key) {
		Object value = values.get(key);
		return value == null && defaults != null ? defaults.get(key) : value;
	}

	public int getInt(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(get(key));
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		Object value = get(key);
		return value instanceof List ? (List) value : null;
	}

	public FileConfiguration getDefaults() {
		return defaults;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}
}
