// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Any entity; nothing moves by itself: the velocity is kept, not simulated. */
public class Entity {
	private final String kind;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead;
	private ItemStack itemStack;

	public Entity(String kind, Location location) {
		this.kind = kind;
		this.location = location.clone();
	}

	public String getKind() {
		return kind;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		moveTo(to);
		return true;
	}

	/** Moves the entity there without a teleport; into the other world's entities when the world changes. */
	public void moveTo(Location to) {
		if (to.getWorld() != location.getWorld() && location.getWorld().getEntities().remove(this)) {
			to.getWorld().getEntities().add(this);
		}
		location = to.clone();
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
		getWorld().getEntities().remove(this);
	}

	public ItemStack getItemStack() {
		return itemStack;
	}

	public void setItemStack(ItemStack itemStack) {
		this.itemStack = itemStack;
	}
}
