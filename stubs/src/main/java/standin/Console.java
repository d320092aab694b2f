// Stand-in for the Minecraft server's console (the host's part): loads the plugin jars named on the command
// line, enables them, runs the first tick, then plays typed lines as the server owner and the players would.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Console {
	public static final String USAGE = "Usage: pf ARGS | as NAME pf ARGS | join NAME [op] | grant NAME NODE | move NAME X Y Z [WORLD]"
			+ " | hold NAME MATERIAL [AMOUNT] | set X Y Z MATERIAL [DATA] | place NAME X Y Z MATERIAL | break NAME X Y Z"
			+ " | fuel NAME X Y Z MATERIAL AMOUNT | bucket NAME fill|empty X Y Z | flow X Y Z X2 Y2 Z2 | explode X Y Z RADIUS"
			+ " | piston X Y Z FACE push|pull | shoot X Y Z X2 Y2 Z2 | spawn KIND X Y Z VX VY VZ | tick [N] | block X Y Z"
			+ " | count MATERIAL | where NAME | entities | stop";
	private static final List<String> CREATURES = Arrays.asList("zombie", "skeleton", "creeper", "spider", "cow", "pig", "sheep");

	private final StandInServer server;
	private final World world;

	public Console(StandInServer server) {
		this.server = server;
		this.world = server.getWorld("world");
	}

	/** java -jar standin-server-console.jar [--no-holographic-displays] PLUGIN.jar... */
	public static void main(String[] args) throws Exception {
		List<String> jars = new ArrayList<String>(Arrays.asList(args));
		boolean holograms = !jars.remove("--no-holographic-displays");
		StandInServer server = new StandInServer(System.out, holograms);
		for (String jar : jars) {
			server.enable(server.load(new File(jar)));
		}
		server.tick(1);
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!console.run(line)) {
				return;
			}
		}
		server.disableAll();
	}

	/** Plays one line; false once it was stop. */
	public boolean run(String line) throws InterruptedException, IOException {
		server.print("> " + line);
		String[] w = line.trim().split("\\s+");
		try {
			String verb = w[0].toLowerCase();
			if (verb.equals("stop")) {
				server.disableAll();
				return false;
			} else if (verb.equals("as")) {
				server.dispatch(player(w[1]), line.trim().split("\\s+", 3)[2]);
			} else if (verb.equals("join")) {
				server.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
			} else if (verb.equals("grant")) {
				player(w[1]).addPermission(w[2]);
				server.print(w[1] + " was granted " + w[2]);
			} else if (verb.equals("move")) {
				Player player = player(w[1]);
				World to = w.length > 5 ? server.getWorld(w[5]) : player.getWorld();
				if (to == null) {
					throw new IllegalArgumentException("no world " + w[5]);
				}
				player.moveTo(new Location(to, num(w[2]), num(w[3]), num(w[4])));
				// The move is already made when the event fires, and a cancelled PlayerMoveEvent
				// leaves the player at the new place in this stub, whereas the host sends the
				// player back to where the move started.
				fire(new PlayerMoveEvent(player));
			} else if (verb.equals("hold")) {
				player(w[1]).setItemInHand(new ItemStack(material(w[2]), w.length > 3 ? integer(w[3]) : 1));
			} else if (verb.equals("set")) {
				world.setBlockAt(integer(w[1]), integer(w[2]), integer(w[3]), material(w[4]).getId(), w.length > 5 ? integer(w[5]) : 0);
			} else if (verb.equals("place")) {
				place(player(w[1]), block(w, 2), material(w[5]));
			} else if (verb.equals("break")) {
				Block block = block(w, 2);
				if (!fire(new BlockBreakEvent(block, player(w[1]))).isCancelled()) {
					block.setTypeId(0);
				}
			} else if (verb.equals("fuel")) {
				fuel(player(w[1]), block(w, 2), new ItemStack(material(w[5]), integer(w[6])));
			} else if (verb.equals("bucket")) {
				bucket(player(w[1]), w[2], block(w, 3));
			} else if (verb.equals("flow")) {
				Block from = block(w, 1);
				Block to = block(w, 4);
				if (!fire(new BlockFromToEvent(from, to)).isCancelled()) {
					to.setTypeId(from.getTypeId());
				}
			} else if (verb.equals("explode")) {
				explode(block(w, 1), integer(w[4]));
			} else if (verb.equals("piston")) {
				piston(block(w, 1), BlockFace.valueOf(w[4].toUpperCase()), w[5]);
			} else if (verb.equals("shoot")) {
				shoot(new Location(world, num(w[1]), num(w[2]), num(w[3])), block(w, 4));
			} else if (verb.equals("spawn")) {
				Location at = new Location(world, num(w[2]), num(w[3]), num(w[4]));
				Entity entity = CREATURES.contains(w[1].toLowerCase()) ? new Creature(w[1], at) : new Entity(w[1], at);
				entity.setVelocity(new Vector(num(w[5]), num(w[6]), num(w[7])));
				world.getEntities().add(entity);
			} else if (verb.equals("tick")) {
				server.tick(w.length > 1 ? integer(w[1]) : 1);
			} else if (verb.equals("block")) {
				printBlock(block(w, 1));
			} else if (verb.equals("count")) {
				server.print(w[1].toUpperCase() + ": " + world.countBlocks(material(w[1]).getId()));
			} else if (verb.equals("where")) {
				Player player = player(w[1]);
				server.print(player.getName() + " at " + player.getLocation() + " velocity " + player.getVelocity() + " health " + player.getHealth());
			} else if (verb.equals("entities")) {
				for (World each : server.getWorlds()) {
					for (Entity entity : each.getEntities()) {
						server.print(entity.getKind() + (entity.getItemStack() == null ? "" : " (" + entity.getItemStack() + ")")
								+ " at " + entity.getLocation() + " velocity " + entity.getVelocity());
					}
				}
			} else if (server.isCommand(verb)) {
				server.dispatch(server.getConsoleSender(), line);
			} else if (!verb.isEmpty()) {
				server.print(USAGE);
			}
		} catch (IllegalArgumentException e) {
			server.print(e.getMessage() + ". " + USAGE);
		} catch (IndexOutOfBoundsException e) {
			server.print(USAGE);
		}
		return true;
	}

	private <T extends Event> T fire(T event) {
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			server.print(event.getClass().getSimpleName() + " cancelled");
		}
		return event;
	}

	/** The block is in the world when the event fires, and is taken back if it was cancelled. */
	private void place(Player player, Block block, Material material) {
		int oldType = block.getTypeId();
		byte oldData = block.getData();
		block.setTypeId(material.getId());
		if (fire(new BlockPlaceEvent(block, player)).isCancelled()) {
			world.setBlockAt(block.getX(), block.getY(), block.getZ(), oldType, oldData);
		}
	}

	/** Opens the chest; unless that was cancelled puts the stack in it and closes it. */
	private void fuel(Player player, Block block, ItemStack stack) {
		if (fire(new PlayerInteractEvent(player, block)).isCancelled()) {
			return;
		}
		if (block.getTypeId() != 54 && block.getTypeId() != 146) {
			throw new IllegalArgumentException("no chest there");
		}
		world.getChestInventoryAt(block.getX(), block.getY(), block.getZ()).addItem(stack);
		fire(new InventoryCloseEvent(player));
	}

	/** A fill empties the clicked liquid; an empty puts water above the clicked block. */
	private void bucket(Player player, String how, Block block) {
		if (how.equals("fill")) {
			if (!fire(new PlayerBucketFillEvent(player, block)).isCancelled() && block.getTypeId() >= 8 && block.getTypeId() <= 11) {
				block.setTypeId(0);
			}
		} else if (how.equals("empty")) {
			if (!fire(new PlayerBucketEmptyEvent(player, block)).isCancelled()) {
				// Water always goes to the block above the clicked one in this stub, whereas the
				// host puts it against the clicked face, so a click on a block's side fills the
				// neighbour on that side.
				world.setBlockAt(block.getX(), block.getY() + 1, block.getZ(), Material.WATER.getId(), 0);
			}
		} else {
			throw new IllegalArgumentException("fill or empty");
		}
	}

	/** TNT there; the blocks still listed after the event become AIR. */
	private void explode(Block center, int radius) {
		Entity tnt = new Entity("tnt", center.getLocation());
		List<Block> blocks = new ArrayList<Block>();
		// Every non-air block inside the sphere of this radius is listed in this stub, whereas the
		// host's explosion casts rays whose reach depends on each block's blast resistance, so it
		// can leave blocks inside the radius standing.
		for (int x = -radius; x <= radius; x++) {
			for (int y = -radius; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
					if (x * x + y * y + z * z <= radius * radius && block.getTypeId() != 0) {
						blocks.add(block);
					}
				}
			}
		}
		if (!fire(new EntityExplodeEvent(tnt, blocks)).isCancelled()) {
			for (Block block : blocks) {
				block.setTypeId(0);
			}
			server.print(blocks.size() + " block(s) destroyed");
		}
	}

	/** A sticky piston facing FACE (its data byte); a push moves the row in front one step, a pull the block two away. */
	private void piston(Block piston, BlockFace face, String how) {
		world.setBlockAt(piston.getX(), piston.getY(), piston.getZ(), Material.PISTON_STICKY_BASE.getId(), face.ordinal());
		List<Block> moved = new ArrayList<Block>();
		if (how.equals("push")) {
			// This stops gathering at 12 blocks and still pushes those 12, and it moves any block
			// it meets; the host instead refuses to extend when more than 12 blocks are in the way
			// or when one of them cannot be pushed.
			for (Block next = relative(piston, face, 1); next.getTypeId() != 0 && moved.size() < 12; next = relative(next, face, 1)) {
				moved.add(next);
			}
			if (fire(new BlockPistonExtendEvent(piston, moved)).isCancelled()) {
				return;
			}
		} else if (how.equals("pull")) {
			Block pulled = relative(piston, face, 2);
			if (fire(new BlockPistonRetractEvent(piston, face)).isCancelled()) {
				return;
			}
			if (pulled.getTypeId() != 0) {
				moved.add(pulled);
				face = BlockFace.values()[face.ordinal() ^ 1];
			}
		} else {
			throw new IllegalArgumentException("push or pull");
		}
		for (int i = moved.size() - 1; i >= 0; i--) {
			Block from = moved.get(i);
			Block to = relative(from, face, 1);
			world.setBlockAt(to.getX(), to.getY(), to.getZ(), from.getTypeId(), from.getData());
			from.setTypeId(0);
		}
		server.print(moved.size() + " block(s) moved");
	}

	private Block relative(Block block, BlockFace face, int distance) {
		return world.getBlockAt(block.getX() + face.getModX() * distance, block.getY() + face.getModY() * distance,
				block.getZ() + face.getModZ() * distance);
	}

	/** An arrow flying from there hits the block. */
	private void shoot(Location from, Block target) {
		Entity arrow = new Entity("arrow", from);
		arrow.setVelocity(target.getLocation().add(0.5, 0.5, 0.5).toVector().subtract(from.toVector()).normalize().multiply(2));
		world.getEntities().add(arrow);
		fire(new ProjectileHitEvent(arrow, target));
	}

	private void printBlock(Block block) {
		Material type = block.getType();
		String text = "block " + block.getX() + " " + block.getY() + " " + block.getZ() + ": "
				+ (type == null ? "id " + block.getTypeId() : type.name()) + " data " + block.getData();
		if (block.getTypeId() == 54 || block.getTypeId() == 146) {
			Inventory inventory = world.getChestInventoryAt(block.getX(), block.getY(), block.getZ());
			List<ItemStack> items = new ArrayList<ItemStack>();
			for (int i = 0; i < inventory.getSize(); i++) {
				if (inventory.getItem(i) != null) {
					items.add(inventory.getItem(i));
				}
			}
			text += " holding " + items;
		}
		server.print(text);
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " online");
		}
		return player;
	}

	private Block block(String[] w, int from) {
		return world.getBlockAt(integer(w[from]), integer(w[from + 1]), integer(w[from + 2]));
	}

	private static Material material(String name) {
		Material material = Material.matchMaterial(name);
		if (material == null) {
			throw new IllegalArgumentException("Unknown material " + name);
		}
		return material;
	}

	private static int integer(String text) {
		return Integer.parseInt(text);
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}
}
