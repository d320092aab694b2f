// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
	private final Entity entity;
	private final Block hitBlock;

	public ProjectileHitEvent(Entity entity, Block hitBlock) {
		this.entity = entity;
		this.hitBlock = hitBlock;
	}

	public Entity getEntity() {
		return entity;
	}

	public Block getHitBlock() {
		return hitBlock;
	}
}
