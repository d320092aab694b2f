// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
	private final Player player;
	private final Block clickedBlock;

	public PlayerInteractEvent(Player player, Block clickedBlock) {
		this.player = player;
		this.clickedBlock = clickedBlock;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getClickedBlock() {
		return clickedBlock;
	}
}
