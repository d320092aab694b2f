// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends Entity implements CommandSender {
	private final String name;
	private boolean op;
	private final Set<String> permissions = new HashSet<String>();
	private double health = 20;
	private ItemStack itemInHand = new ItemStack(Material.AIR, 0);

	public Player(String name, Location location) {
		super("player", location);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	/** A granted node, or any node for an op (the host's default for nodes plugin.yml does not declare). */
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().getLogger().info("[" + name + "] " + message);
	}

	@Override
	public boolean teleport(Location to) {
		Bukkit.getServer().getLogger().info("[teleport] " + name + " to " + to);
		return super.teleport(to);
	}

	public double getHealth() {
		return health;
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
	}

	/** An AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}
}
