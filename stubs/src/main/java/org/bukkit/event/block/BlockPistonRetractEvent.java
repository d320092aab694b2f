// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

public class BlockPistonRetractEvent extends Event {
	private final Block block;
	private final BlockFace direction;

	public BlockPistonRetractEvent(Block block, BlockFace direction) {
		this.block = block;
		this.direction = direction;
	}

	public Block getBlock() {
		return block;
	}

	public BlockFace getDirection() {
		return direction;
	}
}
