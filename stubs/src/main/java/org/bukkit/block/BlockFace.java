// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.block;

public enum BlockFace {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final int modX;
	private final int modY;
	private final int modZ;

	BlockFace(int modX, int modY, int modZ) {
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModY() {
		return modY;
	}

	public int getModZ() {
		return modZ;
	}
}
