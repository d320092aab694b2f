// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** A sparse map of block positions to x, y, z, type id and data byte; a block never set is AIR. */
public class World {
	private final String name;
	private final Map<Long, int[]> blocks = new HashMap<Long, int[]>();
	private final Map<Long, Inventory> chests = new HashMap<Long, Inventory>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	private static long key(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	public int getTypeIdAt(int x, int y, int z) {
		int[] block = blocks.get(key(x, y, z));
		return block == null ? 0 : block[3];
	}

	public byte getDataAt(int x, int y, int z) {
		int[] block = blocks.get(key(x, y, z));
		return block == null ? 0 : (byte) block[4];
	}

	/** Sets a block; a chest keeps its inventory only while it stands. */
	public void setBlockAt(int x, int y, int z, int typeId, int data) {
		long key = key(x, y, z);
		if (typeId == 0) {
			blocks.remove(key);
		} else {
			blocks.put(key, new int[] {x, y, z, typeId, data});
		}
		if (typeId != 54 && typeId != 146) {
			chests.remove(key);
		}
	}

	public Inventory getChestInventoryAt(int x, int y, int z) {
		Inventory inventory = chests.get(key(x, y, z));
		if (inventory == null) {
			inventory = new Inventory(27);
			chests.put(key(x, y, z), inventory);
		}
		return inventory;
	}

	public int countBlocks(int typeId) {
		int count = 0;
		for (int[] block : blocks.values()) {
			if (block[3] == typeId) {
				count++;
			}
		}
		return count;
	}

	/** Writes one line per block: world x y z id data, then a chest's slot:MATERIAL:amount entries. */
	public void save(PrintWriter out) {
		for (Map.Entry<Long, int[]> entry : blocks.entrySet()) {
			int[] block = entry.getValue();
			StringBuilder line = new StringBuilder(name);
			for (int value : block) {
				line.append(' ').append(value);
			}
			Inventory chest = chests.get(entry.getKey());
			for (int slot = 0; chest != null && slot < chest.getSize(); slot++) {
				ItemStack stack = chest.getItem(slot);
				if (stack != null) {
					line.append(' ').append(slot).append(':').append(stack.getType()).append(':').append(stack.getAmount());
				}
			}
			out.println(line);
		}
	}

	/** Reads back a line that save wrote. */
	public void load(String[] words) {
		int x = Integer.parseInt(words[1]);
		int y = Integer.parseInt(words[2]);
		int z = Integer.parseInt(words[3]);
		setBlockAt(x, y, z, Integer.parseInt(words[4]), Integer.parseInt(words[5]));
		for (int i = 6; i < words.length; i++) {
			String[] item = words[i].split(":");
			getChestInventoryAt(x, y, z).setItem(Integer.parseInt(item[0]), new ItemStack(Material.valueOf(item[1]), Integer.parseInt(item[2])));
		}
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public Collection<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
		List<Entity> found = new ArrayList<Entity>();
		for (Entity entity : entities) {
			Location at = entity.getLocation();
			if (Math.abs(at.getX() - location.getX()) <= dx && Math.abs(at.getY() - location.getY()) <= dy
					&& Math.abs(at.getZ() - location.getZ()) <= dz) {
				found.add(entity);
			}
		}
		return found;
	}

	/** Adds an arrow moving along direction at speed; spread is not simulated. */
	public Entity spawnArrow(Location location, Vector direction, float speed, float spread) {
		Entity arrow = new Entity("arrow", location);
		arrow.setVelocity(direction.clone().normalize().multiply(speed));
		entities.add(arrow);
		Bukkit.getServer().getLogger().info("[arrow] spawned at " + location + " velocity " + arrow.getVelocity());
		return arrow;
	}

	public void playEffect(Location location, Effect effect, int data) {
		Bukkit.getServer().getLogger().info("[effect] " + effect + " at " + location);
	}
}
