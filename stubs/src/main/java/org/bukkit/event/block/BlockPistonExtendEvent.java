// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPistonExtendEvent extends Event {
	private final Block block;
	private final List<Block> blocks;

	public BlockPistonExtendEvent(Block block, List<Block> blocks) {
		this.block = block;
		this.blocks = blocks;
	}

	public Block getBlock() {
		return block;
	}

	public List<Block> getBlocks() {
		return blocks;
	}
}
