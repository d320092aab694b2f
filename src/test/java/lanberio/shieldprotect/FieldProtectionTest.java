/*
 * Plays the building, fuelling and protection of fields as console lines. It checks printed
 * messages, block states, the saved field file and a field's power. aliceField builds the common
 * starting point used here and by the other test classes. savedFields reads the field save, whose
 * entries each end in "!", so splitting on "!" counts the saved fields. power reads the value by
 * reflection through the plugin's class loader, because the plugin runs with its own classes
 * rather than the test's.
 */
package lanberio.shieldprotect;

import static lanberio.shieldprotect.PluginRun.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 6 to 15 and 20: building, fuel and the protection of a field, played at the console. */
class FieldProtectionTest {
	/**
	 * The success message printed when a field is built, matched in several tests.
	 */
	static final String BUILT = "Field sucessfully built!";

	/** Alice's field at 0 65 5, radius 8 (iron block), fuelled with coal; Bob is an outsider far away. */
	static PluginRun aliceField() throws Exception {
		PluginRun run = PluginRun.fresh();
		// Bob starts far from the field, so he triggers nothing until a test moves him.
		run.play("join Alice", "join Bob", "move Bob 100 65 100");
		run.play(field("Alice", 0, 65, 5, "IRON_BLOCK"));
		// Three coal go in, and one is burnt at once, leaving two in the chest, as the burn test
		// shows.
		run.play("fuel Alice 0 65 5 COAL 3");
		return run;
	}

	static String savedFields() throws Exception {
		// Reads the whole save as UTF-8 text after the plugin has written it.
		return new String(Files.readAllBytes(new File(PluginRun.DATA, "ProtectionFields_Fieldlist.dat").toPath()), "UTF-8");
	}

	@Test
	void buildsOneFieldWhicheverBlockIsPlacedLast() throws Exception {
		PluginRun run = PluginRun.fresh();
		String chestLast = run.play(PluginRun.join(new String[] {"join Alice"}, field("Alice", 0, 65, 5, "IRON_BLOCK")));
		assertTrue(chestLast.contains(BUILT), chestLast);
		// The field is saved as soon as it is built, so the file already holds one entry.
		assertEquals(1, savedFields().split("!").length, "saved at once");

		// "set" changes blocks without a placement, so here the chest comes first and Alice's
		// placed iron block is the last piece.
		String blockLast = run.play("set 1 65 55 IRON_BLOCK", "set -1 65 55 IRON_BLOCK", "set 0 65 56 IRON_BLOCK",
				"set 0 65 54 IRON_BLOCK", "set 0 65 55 CHEST", "place Alice 0 64 55 IRON_BLOCK");
		// Completing the structure from the block side must build the field exactly once, not once
		// per matching side.
		assertEquals(1, blockLast.split(BUILT, -1).length - 1, blockLast);
		assertEquals(2, savedFields().split("!").length);
	}

	@Test
	void refusesFieldsOverTheLimitOverlappingOrForbidden() throws Exception {
		PluginRun run = PluginRun.fresh();
		run.play("join Alice", "join Bob");
		// Fields at z 0, 100 and 200 are far enough apart not to overlap, and they reach the limit
		// of 3.
		for (int z = 0; z < 300; z += 100) {
			run.play(field("Alice", 0, 65, z, "IRON_BLOCK"));
		}
		assertTrue(run.play(field("Alice", 0, 65, 300, "IRON_BLOCK")).contains("remove one of the 3 you already own"));
		run.play("grant Alice Fields.exemptFromMaxLimit");
		// Fields.exemptFromMaxLimit lets Alice build a fourth field.
		assertTrue(run.play(field("Alice", 0, 65, 400, "IRON_BLOCK")).contains(BUILT));

		// Bob's field at 10 65 0 would overlap Alice's field at 0 65 0.
		assertTrue(run.play(field("Bob", 10, 65, 0, "IRON_BLOCK")).contains("Your Field overlaps someone else's"));
		run.play("grant Bob Fields.cantCreate");
		assertFalse(run.play(field("Bob", 500, 65, 0, "IRON_BLOCK")).contains(BUILT));
		// Four entries remain: Alice's three, plus the one built under the exemption. Neither of
		// Bob's fields was saved.
		assertEquals(4, savedFields().split("!").length);
	}

	/** The field's power, read from the plugin's own Field. */
	static int power(PluginRun run) throws Exception {
		// The field class and its static allFields list are reached through the plugin's loader,
		// since the test's own copy of the class would hold different statics.
		Class<?> fieldClass = run.plugin.getClass().getClassLoader().loadClass("lanberio.shieldprotect.Field");
		List<?> all = (List<?>) fieldClass.getField("allFields").get(null);
		// Reads the first field in the list, which is the only one in the tests that call this.
		return fieldClass.getField("power").getInt(all.get(0));
	}

	@Test
	void burnsOneItemOfTheFirstSlotAtATime() throws Exception {
		PluginRun run = aliceField();
		assertTrue(run.play("block 0 65 5").contains("holding [COAL x 2]"));
		assertEquals(20, power(run), "custom power of coal");
		// Running PowerTask once by hand takes one from the power, 20 to 19.
		Class<?> task = run.plugin.getClass().getClassLoader().loadClass("scheduledTasks.PowerTask");
		((Runnable) task.getDeclaredConstructor().newInstance()).run();
		assertEquals(19, power(run));

		run = PluginRun.fresh();
		run.play("join Alice", "join Bob");
		run.play(field("Alice", 0, 65, 5, "IRON_BLOCK"));
		// An unfuelled field shows a "No fuel" hologram line and does not cancel Bob's placement.
		String unfuelled = run.play("tick 2", "place Bob 3 65 5 STONE");
		assertTrue(unfuelled.contains("line: No fuel") && !unfuelled.contains("cancelled"), unfuelled);
		String fuelled = run.play("fuel Alice 0 65 5 STONE 2");
		// Fuelling deletes the hologram, and stone gives the default power of 10.
		assertTrue(fuelled.contains("[hologram] deleted"), fuelled);
		assertEquals(10, power(run), "default power");

		run = PluginRun.fresh();
		run.play("join Alice");
		run.play(field("Alice", 0, 65, 5, "IRON_BLOCK"));
		run.play("fuel Alice 0 65 5 NETHER_STAR 1");
		// A nether star gives unlimited power, so it stays in the chest.
		assertTrue(run.play("block 0 65 5").contains("holding [NETHER_STAR x 1]"), "unlimited fuel is not used up");
	}

	@Test
	void outsidersCanNotBuildOrBreakInAFuelledField() throws Exception {
		PluginRun run = aliceField();
		String placed = run.play("place Bob 3 65 5 STONE", "break Bob 0 65 6", "block 3 65 5", "block 0 65 6");
		assertTrue(placed.contains("[Bob] [Fields] You're not allowed to build here"), placed);
		assertTrue(placed.contains("[Bob] [Fields] You're not allowed to destroy here"), placed);
		// The placed stone never appears and the broken iron block remains.
		assertTrue(placed.contains("block 3 65 5: AIR") && placed.contains("block 0 65 6: IRON_BLOCK"), placed);

		// Each name gets build rights a different way: Carol is an op, Dave has
		// Fields.whitelisted, Eve is whitelisted by the console, and Finn is a member added before
		// he joins.
		run.play("join Carol op", "join Dave", "grant Dave Fields.whitelisted", "join Eve", "pf whitelistAdd Eve", "as Alice pf add Finn", "join Finn");
		for (String allowed : new String[] {"Alice", "Carol", "Dave", "Eve", "Finn"}) {
			assertTrue(run.play("place " + allowed + " 3 65 5 STONE", "block 3 65 5").contains("block 3 65 5: STONE"), allowed);
			// The spot is cleared after each player, so every placement starts from air.
			run.play("set 3 65 5 AIR");
		}
		String hopper = run.play("place Alice 0 66 5 HOPPER");
		// A hopper is refused even to the owner, with the "disabled" message.
		assertTrue(hopper.contains("The owner has disabled this feature") && hopper.contains("BlockPlaceEvent cancelled"), hopper);
	}

	@Test
	void breakingTheShellShocksAnOutsider() throws Exception {
		PluginRun run = aliceField();
		// Bob comes near and ticks pass, so the glass shell is drawn where he would touch it.
		run.play("move Bob 0 65 20", "tick 12");
		String shock = run.play("block 0 65 12", "break Bob 0 65 12", "where Bob", "block 0 65 12");
		assertTrue(shock.contains("A violent electric shock runs up your arm!"), shock);
		// The shock pushes Bob away from the field along +z at 1.30, and he drops to 18.0 health.
		// The shell block stays.
		assertTrue(shock.contains("velocity -0.00 -0.00 1.30 health 18.0"), shock);
		assertFalse(shock.contains("block 0 65 12: AIR"), shock);
	}

	@Test
	void outsidersCanNotOpenTheChestOrUseBuckets() throws Exception {
		PluginRun run = aliceField();
		// An outsider cannot open the chest, so his fuelling is cancelled.
		assertTrue(run.play("fuel Bob 0 65 5 COAL 1").contains("PlayerInteractEvent cancelled"));
		run.play("as Alice pf add Bob");
		// As a member, Bob adds one coal to the two left, making three.
		assertTrue(run.play("fuel Bob 0 65 5 COAL 1", "block 0 65 5").contains("holding [COAL x 3]"));
		run.play("as Alice pf remove Bob", "set 2 65 5 WATER");
		// Filling at the water and emptying into the field are both cancelled for the outsider,
		// and the water remains.
		String buckets = run.play("bucket Bob fill 2 65 5", "bucket Bob empty 2 64 5", "block 2 65 5");
		assertTrue(buckets.contains("You're not allowed to destroy here\nPlayerBucketFillEvent cancelled"), buckets);
		assertTrue(buckets.contains("You're not allowed to build here\nPlayerBucketEmptyEvent cancelled"), buckets);
		assertTrue(buckets.contains("block 2 65 5: WATER"), buckets);
	}

	@Test
	void liquidIsBlockedAtTheShellUntilItsSourceIsGone() throws Exception {
		PluginRun run = aliceField();
		// Water outside the shell at z 13 may not flow into the shell block at z 12. A flow far
		// from the field is not cancelled, so exactly one cancellation is printed.
		String flow = run.play("set 0 65 13 WATER", "flow 0 65 13 0 65 12", "block 0 65 12", "flow 0 65 30 0 65 31");
		assertTrue(flow.contains("BlockFromToEvent cancelled") && flow.contains("block 0 65 12: GLASS"), flow);
		assertEquals(1, flow.split("cancelled", -1).length - 1, flow);
		// The shell glass in front of the water stays while the source exists and is cleared once
		// it is removed.
		assertTrue(run.play("tick 10", "block 0 65 12").contains("block 0 65 12: GLASS"), "kept while the water stands");
		assertTrue(run.play("set 0 65 13 AIR", "tick 10", "block 0 65 12").contains("block 0 65 12: AIR"));
	}

	@Test
	void explosionsPistonsAndArrowsDoNotGetThroughTheShell() throws Exception {
		PluginRun run = aliceField();
		String blast = run.play("set 3 65 5 STONE", "set 10 65 5 STONE", "set 12 65 5 STONE", "explode 10 65 5 3",
				"block 3 65 5", "block 10 65 5", "block 12 65 5");
		// The blast at 10 65 5 destroys the stone at 10 and at 12.
		assertTrue(blast.contains("block 10 65 5: AIR") && blast.contains("block 12 65 5: AIR"), blast);
		run.play("explode 4 65 5 1");
		// The stone at 3 65 5 inside the field survives the small explosion at 4 65 5.
		assertTrue(run.play("block 3 65 5").contains("STONE"), "a block in the field survives");

		// The first piston pushes toward the shell and the second pulls from inside, and both are
		// cancelled. The third piston is far away, and its push moves the stone to z 29.
		String pistons = run.play("set 0 66 12 STONE", "piston 0 66 13 north push", "set 0 70 9 STONE",
				"piston 0 70 7 south pull", "set 0 60 30 STONE", "piston 0 60 31 north push", "block 0 60 29");
		assertTrue(pistons.contains("BlockPistonExtendEvent cancelled") && pistons.contains("BlockPistonRetractEvent cancelled"), pistons);
		assertTrue(pistons.contains("block 0 60 29: STONE"), pistons);

		String arrow = run.play("shoot 0 66 20 0 65 8", "entities");
		// The arrow is fired toward the field along -z. A new arrow appears moving +z, away from
		// the field.
		assertTrue(arrow.contains("[arrow] spawned at") && arrow.contains("velocity 0.00 0.07 1.00"), arrow);
		// Only one arrow is left, because the one that hit is removed.
		assertEquals(1, arrow.split("\narrow at", -1).length - 1, "the hitting arrow is removed");
	}

	@Test
	void aBrokenFieldIsRemovedAndItsPlayersAreTold() throws Exception {
		PluginRun run = aliceField();
		// The hopper is put on the chest with "set", and within 25 ticks it is broken off.
		run.play("as Alice pf add Bob", "set 0 66 5 HOPPER", "tick 25");
		assertTrue(run.play("block 0 66 5").contains("AIR"), "a hopper on the chest is broken off");
		// Breaking a structure block ends the field. Both the owner and the member are told, and
		// info then finds no field.
		String broke = run.play("break Alice 1 65 5", "tick 1", "as Alice pf info");
		assertTrue(broke.contains("[Alice] [Fields] One of your Fields broke."), broke);
		assertTrue(broke.contains("[Bob] [Fields] One of Alice's Fields broke."), broke);
		assertTrue(broke.contains("No Current Fields in this world"), broke);
	}

	@Test
	void membersOfAYoungFieldAreRemindedOnEnteringAndLeaving() throws Exception {
		PluginRun run = aliceField();
		run.play("as Alice pf add Bob");
		// A member of a young field gets the reminder on entering and on leaving.
		assertTrue(run.play("move Bob 0 65 8").contains("[Bob] [Fields] Remember, you can display"));
		assertTrue(run.play("move Bob 0 65 30").contains("[Bob] [Fields] Remember, you can display"));
		run.play("join Carol", "move Carol 0 65 30");
		// Carol, an outsider, gets no message at all.
		assertFalse(run.play("move Carol 0 65 8", "move Carol 0 65 30").contains("[Carol]"));

		run.play("stop");
		// The timestamp after the world name is set to 40 minutes ago, so the reloaded field is no
		// longer young and its entry message changes.
		String oldField = savedFields().replaceFirst(",world,\\d+,", ",world," + (System.currentTimeMillis() - 40 * 60 * 1000) + ",");
		Files.write(new File(PluginRun.DATA, "ProtectionFields_Fieldlist.dat").toPath(), oldField.getBytes("UTF-8"));
		run = new PluginRun(true);
		run.play("join Bob", "move Bob 0 65 30");
		assertTrue(run.play("move Bob 0 65 8").contains("[Bob] [Fields] You can change the colour"));
	}
}
