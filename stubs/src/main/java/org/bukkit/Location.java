// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Keeps only a world and x, y, z, unlike Bukkit's Location, which also keeps yaw and pitch and
 * counts them in equals and hashCode.
 */
public class Location implements Cloneable {
	private World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Block getBlock() {
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}

	public Location add(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	public Location add(Vector vector) {
		return add(vector.getX(), vector.getY(), vector.getZ());
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	/** Refuses two different worlds, as the host does. */
	public double distance(Location other) {
		if (other == null || other.world == null || world == null) {
			throw new IllegalArgumentException("Cannot measure distance to a null world");
		}
		if (other.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
		}
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) {
			return false;
		}
		Location other = (Location) o;
		return world == other.world && x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	/**
	 * Gives the world name and coordinates separated by spaces, where Bukkit returns the form
	 * Location{world=...,x=...,y=...,z=...,pitch=...,yaw=...}.
	 */
	@Override
	public String toString() {
		return (world == null ? "null" : world.getName()) + " " + x + " " + y + " " + z;
	}
}
