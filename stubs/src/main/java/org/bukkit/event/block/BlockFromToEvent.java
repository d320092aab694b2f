// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockFromToEvent extends Event {
	private final Block block;
	private final Block toBlock;

	public BlockFromToEvent(Block block, Block toBlock) {
		this.block = block;
		this.toBlock = toBlock;
	}

	public Block getBlock() {
		return block;
	}

	public Block getToBlock() {
		return toBlock;
	}
}
