// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/** A place in a world; its type and data are read from the world each time. */
public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return world.getTypeIdAt(x, y, z);
	}

	/** Resets the data to 0, as the host does. */
	public boolean setTypeId(int typeId) {
		world.setBlockAt(x, y, z, typeId, 0);
		return true;
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public byte getData() {
		return world.getDataAt(x, y, z);
	}

	public void setData(byte data) {
		world.setBlockAt(x, y, z, getTypeId(), data);
	}

	public BlockState getState() {
		int typeId = getTypeId();
		return typeId == 54 || typeId == 146 ? new Chest(world.getChestInventoryAt(x, y, z)) : new BlockState();
	}

	/** Makes the block AIR and drops an item of what it was. */
	public boolean breakNaturally() {
		Material type = getType();
		if (getTypeId() == 0) {
			return false;
		}
		setTypeId(0);
		if (type != null) {
			Entity item = new Entity("item", new Location(world, x + 0.5, y + 0.5, z + 0.5));
			item.setItemStack(new ItemStack(type, 1));
			world.getEntities().add(item);
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Block)) {
			return false;
		}
		Block other = (Block) o;
		return world == other.world && x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}
}
