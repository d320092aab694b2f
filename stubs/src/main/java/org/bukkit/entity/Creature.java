// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends Entity {
	public Creature(String kind, Location location) {
		super(kind, location);
	}
}
