// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** The materials that the plugin's jobs touch, with their 1.12 numeric ids. */
public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6), BEDROCK(7), WATER(8), STATIONARY_WATER(9),
	LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13), LOG(17), GLASS(20), PISTON_STICKY_BASE(29), LONG_GRASS(31),
	DEAD_BUSH(32), PISTON_BASE(33), WOOL(35), YELLOW_FLOWER(37), RED_ROSE(38), BROWN_MUSHROOM(39), RED_MUSHROOM(40),
	GOLD_BLOCK(41), IRON_BLOCK(42), TNT(46), OBSIDIAN(49), CHEST(54), DIAMOND_BLOCK(57), STAINED_GLASS(95),
	NETHER_WARTS(115), EMERALD_BLOCK(133), TRAPPED_CHEST(146), HOPPER(154), DROPPER(158), BARRIER(166), COAL_BLOCK(173),
	DOUBLE_PLANT(175), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), BUCKET(325), WATER_BUCKET(326),
	LAVA_BUCKET(327), NETHER_STAR(399);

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
