// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** The materials that the plugin's jobs touch, with their 1.12 numeric ids. */
public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), SAPLING(6), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11),
	GLASS(20), PISTON_STICKY_BASE(29), LONG_GRASS(31), DEAD_BUSH(32), YELLOW_FLOWER(37), RED_ROSE(38),
	BROWN_MUSHROOM(39), RED_MUSHROOM(40), GOLD_BLOCK(41), IRON_BLOCK(42), CHEST(54), DIAMOND_BLOCK(57),
	STAINED_GLASS(95), NETHER_WARTS(115), TRAPPED_CHEST(146), HOPPER(154), DROPPER(158), BARRIER(166),
	COAL_BLOCK(173), DOUBLE_PLANT(175), COAL(263), NETHER_STAR(399);

	private static final Map<Integer, Material> BY_ID = new HashMap<Integer, Material>();
	static {
		for (Material material : values()) {
			BY_ID.put(material.id, material);
		}
	}

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		return BY_ID.get(id);
	}

	/** Null for an unknown name. */
	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.toUpperCase().replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
