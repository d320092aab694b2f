// Stand-in for the HolographicDisplays plugin API: the console prints each hologram made and deleted.
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public final class HologramsAPI {
	private HologramsAPI() {}

	public static Hologram createHologram(JavaPlugin plugin, Location location) {
		return new Hologram(location);
	}
}
