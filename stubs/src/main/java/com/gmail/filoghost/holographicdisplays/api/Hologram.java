// Stand-in for the HolographicDisplays plugin API: the console prints each hologram made and deleted.
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Hologram {
	private final Location location;

	Hologram(Location location) {
		this.location = location;
		Bukkit.getServer().getLogger().info("[hologram] made at " + location);
	}

	public void appendTextLine(String text) {
		Bukkit.getServer().getLogger().info("[hologram] at " + location + " line: " + text);
	}

	public void delete() {
		Bukkit.getServer().getLogger().info("[hologram] deleted at " + location);
	}
}
