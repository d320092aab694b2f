/*
 * Checks the per-tick work of fields by advancing time with "tick" and then counting blocks with
 * "count". The covered behaviour is the glass border for players near the field, barriers in
 * performance mode, sending outsiders back out, reflecting entities aimed at the field, and flames
 * at fuelled fields. count parses the number that follows the last space in the printed line.
 */
package lanberio.shieldprotect;

import static lanberio.shieldprotect.FieldProtectionTest.aliceField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 16 to 19: the tasks that run for each field while the server ticks. */
class FieldTasksTest {

	static int count(PluginRun run, String material) throws Exception {
		String printed = run.play("count " + material);
		return Integer.parseInt(printed.substring(printed.lastIndexOf(' ') + 1));
	}

	@Test
	void theBorderFollowsOutsidersNearTheFieldAndIsClearedWhenTheyLeave() throws Exception {
		PluginRun run = aliceField();
		// Alice is moved away so that only Bob, an outsider, draws the border.
		run.play("move Alice 100 65 0", "move Bob 0 65 20", "tick 10");
		int near = count(run, "GLASS");
		assertTrue(near > 0);
		assertTrue(run.play("block 0 65 12").contains("GLASS data -1"));
		// One step further from the field leaves fewer glass blocks, so the border follows the
		// player.
		run.play("move Bob 0 65 21", "tick 10");
		assertTrue(count(run, "GLASS") < near, "the border follows");
		run.play("move Bob 0 65 60", "tick 10");
		assertEquals(0, count(run, "GLASS"));

		// A member inside the field also gets the border.
		run.play("move Alice 0 65 8", "tick 10");
		assertTrue(count(run, "GLASS") > 0, "a member gets the ring");
		// With passthrough on, no border is drawn for outsiders.
		run.play("move Alice 100 65 0", "move Bob 0 65 20", "as Alice pf pass", "tick 10");
		assertEquals(0, count(run, "GLASS"), "no border when outsiders may pass");
		// Toggling back and choosing colour 5 draws stained glass with data 5.
		run.play("as Alice pf pass", "as Alice pf setFieldColour 5", "tick 10");
		assertTrue(run.play("block 0 65 12").contains("STAINED_GLASS data 5"));
	}

	@Test
	void performanceModeBordersWithBarriers() throws Exception {
		PluginRun run = PluginRun.fresh();
		run.play("stop");
		Path config = new File(PluginRun.DATA, "config.yml").toPath();
		// Performance mode is switched on in the config before a new run reads it.
		Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace("Performance Mode: false", "Performance Mode: true").getBytes("UTF-8"));
		run = new PluginRun(true);
		run.play("join Alice", "join Bob", "move Alice 100 65 0", "move Bob 0 65 20");
		run.play(PluginRun.field("Alice", 0, 65, 5, "IRON_BLOCK"));
		run.play("fuel Alice 0 65 5 COAL 1", "tick 10");
		assertTrue(count(run, "BARRIER") > 0);
		assertEquals(0, count(run, "GLASS"));
	}

	@Test
	void outsidersInsideAreSentBackOut() throws Exception {
		PluginRun run = aliceField();
		// Bob's outside point at 0 65 30 is recorded over ten ticks. Moved inside, he is sent back
		// to exactly that point.
		run.play("move Bob 0 65 30", "tick 10", "move Bob 2 65 8");
		assertTrue(run.play("tick 10").contains("[teleport] Bob to world 0.0 65.0 30.0"), "to the last point outside");
		run.play("join Carol", "move Carol 2 65 8");
		// Carol joins inside with no recorded outside point, so she is lifted six blocks, from 65
		// to 71.
		assertTrue(run.play("tick 10").contains("[teleport] Carol to world 2.0 71.0 8.0"), "upward without a point outside");

		run.play("join Olga op", "as Alice pf add Finn", "join Finn", "move Olga 2 65 8", "move Finn 1 65 8");
		// An op and a member inside are not moved.
		assertFalse(run.play("tick 10").contains("[teleport]"), "an op and a member stay");
		run.play("as Alice pf pass", "move Bob 2 65 8");
		assertFalse(run.play("tick 10").contains("[teleport]"), "passthrough lets outsiders stay");

		run = PluginRun.fresh();
		run.play("join Alice", "move Alice 100 65 0", "join Dave", "move Dave 2 65 8");
		run.play(PluginRun.field("Alice", 0, 65, 5, "IRON_BLOCK"));
		run.play("tick 10", "fuel Alice 0 65 5 COAL 1");
		// Dave stands inside before the field exists, so every recorded point is inside. Once the
		// field is fuelled, he is lifted instead.
		assertTrue(run.play("tick 10").contains("[teleport] Dave to world 2.0 71.0 8.0"), "upward when every recorded point is inside");
	}

	@Test
	void entitiesFlyingAtTheFieldAreReflectedAndWalledOffBriefly() throws Exception {
		PluginRun run = aliceField();
		run.play("move Alice 100 65 0", "spawn zombie 1 65 15 0 0 -1", "spawn item 0 66 8 0 0 -1", "tick 2");
		// The zombie heading at the field and the item already inside are not reflected and draw
		// no glass.
		assertEquals(0, count(run, "GLASS"), "a creature and an entity already inside are left alone");
		String entities = run.play("spawn item 0 65 15 0 0 -1", "tick 1", "entities");
		// The item heading at the field along -z is reflected to +z, and the zombie keeps its
		// velocity.
		assertTrue(entities.contains("item at world 0.0 65.0 15.0 velocity 0.00 0.00 1.00"), entities);
		assertTrue(entities.contains("zombie at world 1.0 65.0 15.0 velocity 0.00 0.00 -1.00"), entities);
		assertTrue(count(run, "GLASS") > 0);
		run.play("tick 12");
		// Twelve more ticks clear the temporary wall.
		assertEquals(0, count(run, "GLASS"), "cleared about half a second later");
	}

	@Test
	void flamesPlayAtFuelledFieldsOnly() throws Exception {
		PluginRun run = aliceField();
		run.play(PluginRun.field("Bob", 100, 65, 100, "IRON_BLOCK"));
		String flames = run.play("tick 20");
		// Bob's unfuelled field gets no flames, and Alice's gets exactly one effect in 20 ticks.
		assertEquals(1, flames.split("MOBSPAWNER_FLAMES at world 0.0 65.0 5.0", -1).length - 1, flames);
		assertFalse(flames.contains("MOBSPAWNER_FLAMES at world 100.0"), flames);
	}
}
