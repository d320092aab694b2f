// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event {
	private final Entity entity;
	private final List<Block> blockList;

	public EntityExplodeEvent(Entity entity, List<Block> blockList) {
		this.entity = entity;
		this.blockList = blockList;
	}

	public Entity getEntity() {
		return entity;
	}

	public List<Block> blockList() {
		return blockList;
	}
}
