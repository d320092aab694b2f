// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBucketFillEvent extends Event {
	private final Player player;
	private final Block blockClicked;

	public PlayerBucketFillEvent(Player player, Block blockClicked) {
		this.player = player;
		this.blockClicked = blockClicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockClicked() {
		return blockClicked;
	}
}
