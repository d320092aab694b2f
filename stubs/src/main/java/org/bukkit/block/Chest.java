// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
	private final Inventory inventory;

	public Chest(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
