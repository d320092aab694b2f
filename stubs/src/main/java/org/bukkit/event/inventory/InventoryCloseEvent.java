// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class InventoryCloseEvent extends Event {
	private final Player player;

	public InventoryCloseEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
