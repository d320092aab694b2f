/*
 * Exercises each /pf subcommand by playing console lines through PluginRun and checking the
 * messages printed meanwhile. Player lines take the form "as <name> pf ..." and console lines
 * start with "pf". Most tests begin from aliceField, a fuelled field that Alice owns at 0 65 5, or
 * from PluginRun.fresh, which starts with no saved files. Where a test needs another config value,
 * it stops the run, edits config.yml and starts a new PluginRun on the files left behind.
 */
package lanberio.shieldprotect;

import static lanberio.shieldprotect.FieldProtectionTest.aliceField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Jobs 21 to 31: every /pf command, typed by the console and by players. */
class CommandsTest {

	@Test
	void helpListsTheCommandsForTheSender() throws Exception {
		PluginRun run = PluginRun.fresh();
		// The console's list holds only the console commands; the whitelist and reload commands
		// appear here.
		assertTrue(run.play("pf help").contains("[console] [Fields] Commands: whitelist, whitelistAdd, whitelistRemove, reload, consoleStats."));
		// Even the bare word "Field" typed by a player brings up the player list, which includes
		// the home commands.
		assertTrue(run.play("join Alice", "as Alice Field").contains(
				"[Alice] [Fields] Commands: add, remove, info, displayBoundaries, setHome, delHome, home, homes, burnTime, toggleOutsiderPassthrough."));
		// "op" joins Olga as an operator, so her list adds the op commands, such as the full
		// boundary display, colour setting, whitelist and reload.
		String op = run.play("join Olga op", "as Olga pf help");
		assertTrue(op.contains("displayFullBoundaries, setFieldColour") && op.contains("whitelistRemove, reload."), op);
		// An unknown subcommand gets the generic message pointing back to help.
		assertTrue(run.play("as Alice pf fly").contains("Command not recognised, try /pf help."));
		run.play("stop");
		// StartAndStorageTest.replace asserts that the old text is present, so this fails if the
		// default config stops containing a limit of 3.
		StartAndStorageTest.replace(StartAndStorageTest.CONFIG, "Max homes per player: 3", "Max homes per player: -1");
		// The new run keeps the edited files, so the limit is read as -1, and with that limit the
		// home commands must still be listed.
		assertTrue(new PluginRun(true).play("join Alice", "as Alice pf").contains("setHome"), "no home limit");
	}

	@Test
	void ownersAddAndRemoveMembersOfTheNearestField() throws Exception {
		PluginRun run = PluginRun.fresh();
		run.play("join Alice", "join Bob");
		// With no field in the player's world, add is refused before any ownership check.
		assertTrue(run.play("as Alice pf add Bob").contains("No Current Fields in this world"));
		run.play(PluginRun.field("Alice", 0, 65, 5, "IRON_BLOCK"));
		// The same add is played twice: the first one tells both the owner and the new member, and
		// the second one reports the duplicate.
		String added = run.play("as Alice pf add Bob", "as Alice pf add Bob");
		assertTrue(added.contains("[Alice] [Fields] Player 'Bob' added!\n[Bob] [Fields] You were added to Alice's protection field."), added);
		assertTrue(added.contains("Player 'Bob' already added"), added);
		// Dave is not the owner, so he is refused, and the message names the nearest field,
		// Alice's. Eve does not need to be online.
		assertTrue(run.play("join Dave", "as Dave pf add Eve").contains("[Dave] [Fields] Unable to add player, you are not the creator of Alice's Field."));
		assertTrue(run.play("as Dave pf remove Bob").contains("Unable to remove player, you are not the creator of Alice's Field."));
		// The owner typed in lower case is still refused, so the owner check ignores the case of
		// the name.
		assertTrue(run.play("as Alice pf remove alice").contains("Removing the original owner is not allowed"));
		assertTrue(run.play("as Alice pf remove Zed").contains("Didn't find player 'Zed'"));
		// Without a name, each command gets its own "specify a user" message.
		assertTrue(run.play("as Alice pf add").contains("you need to specify a user to add."));
		assertTrue(run.play("as Alice pf remove").contains("Unable to remove player, you need to specify a user to remove."));

		// Bob first stands outside at 0 65 30 and time passes, so that point is recorded. He then
		// moves inside as a member. After removal he is an outsider inside the field and is sent
		// back to that recorded point.
		run.play("fuel Alice 0 65 5 COAL 1", "move Bob 0 65 30", "tick 10", "move Bob 1 65 8", "tick 10");
		String removed = run.play("as Alice pf remove Bob");
		assertTrue(removed.contains("[Bob] [Fields] You were removed from Alice's protection field.\n[teleport] Bob to world 0.0 65.0 30.0"), removed);
	}

	@Test
	void infoDescribesTheNearestField() throws Exception {
		PluginRun run = aliceField();
		// A new field reports no passthrough, colour -1 and an empty access list.
		assertTrue(run.play("as Alice pf info").contains("Distance: 5 Owner: Alice Outsiders allowed in? No Current colour: -1 Access: None"));
		// "pass" and "colour" act as the passthrough toggle and the colour setter, as the next
		// assertion shows.
		run.play("as Alice pf add Bob", "as Alice pf pass", "as Alice pf colour 3");
		assertTrue(run.play("as Alice pf info").contains("Outsiders allowed in? Yes Current colour: 3 Access: Bob,"));
		// Fields are looked up per world, so the same coordinates in the nether find nothing.
		assertTrue(run.play("move Alice 0 65 5 world_nether", "as Alice pf info").contains("No Current Fields in this world"));
	}

	@Test
	void membersDisplayTheBoundaries() throws Exception {
		PluginRun run = aliceField();
		// Alice moves far away so that only Finn's and Bob's requests are displayed. Finn is added
		// before he joins, so adding needs no online player.
		run.play("move Alice 100 65 0", "as Alice pf add Finn", "join Finn", "move Finn 100 65 0");
		// Bob is neither owner nor member, so he may not display the boundaries.
		assertTrue(run.play("as Bob pf display").contains("Only this field's members and owner are allowed to see the field boundaries"));
		assertTrue(run.play("as Finn pf show").contains("Displaying field boundaries for 60 seconds."));
		// Displaying the full boundary needs the Fields.canDisplayAll permission even for a
		// member.
		assertTrue(run.play("as Finn pf displayAll").contains("You require permission: - Fields.canDisplayAll"));
		assertTrue(run.play("grant Finn Fields.canDisplayAll", "as Finn pf displayAll").contains("Displaying entire field boundary for 60 seconds."));
		run.play("tick 10");
		// After the ticks, the whole shell is glass, which comes to more than 900 blocks.
		assertTrue(FieldTasksTest.count(run, "GLASS") > 900, "the whole shell");
		assertTrue(run.play("as Bob pf undisplay").contains("Only members are allowed to undisplay the field boundaries"));
		// Undisplay is refused to outsiders. For a member, the glass is gone after the next ticks.
		assertTrue(run.play("as Finn pf undisplay").contains("Displaying stopped."));
		run.play("tick 10");
		assertEquals(0, FieldTasksTest.count(run, "GLASS"));
	}

	@Test
	void theOwnerSetsTheFieldColour() throws Exception {
		PluginRun run = aliceField();
		String list = run.play("as Alice pf setFieldColour");
		// With no argument, the command lists the colour codes, from -1 (plain glass) down to -4
		// (animated rainbow).
		assertTrue(list.contains("-1 is normal uncoloured glass") && list.contains("-4 is animated rainbow glass effect"), list);
		assertTrue(run.play("as Alice pf setFieldColour Red").contains("Field colour changed to Red Stained Glass"));
		// 0 65 12 is a shell block. Red is drawn as stained glass with data 14 once the border is
		// redrawn.
		assertTrue(run.play("tick 10", "block 0 65 12").contains("STAINED_GLASS data 14"), "the shell shows it");
		String unknown = run.play("as Alice pf setFieldColour mauve");
		// An unknown colour name gets the colour-specific message rather than the generic
		// unknown-command one.
		assertTrue(unknown.contains("Field colour not recognised.") && !unknown.contains("Command not recognised"), unknown);
		// "setColour" reaches the same command, and even a member may not change the colour.
		assertTrue(run.play("as Alice pf add Bob", "as Bob pf setColour 3").contains("Only the owner is allowed to change their Field colour."));
	}

	@Test
	void membersToggleOutsiderPassthrough() throws Exception {
		PluginRun run = aliceField();
		assertTrue(run.play("as Bob pf togglePass").contains("Only members are allowed to change whether outsiders are allowed inside"));
		run.play("as Alice pf add Bob");
		// Each call flips the flag: the first enables passthrough and the second disables it
		// again.
		assertTrue(run.play("as Bob pf toggleOutsiderPassthrough").contains("Allowing outsiders to pass through your field is now enabled."));
		assertTrue(run.play("as Bob pf pass").contains("Outsiders are no longer allowed to pass through your field."));
	}

	@Test
	void burnTimeOfTheItemInHand() throws Exception {
		PluginRun run = aliceField();
		String coal = run.play("hold Alice COAL 64", "as Alice pf burnTime");
		// Coal has a power of 20, read as about 70 minutes per item, so a stack of 64 lasts 64 ×
		// 70 / 60 = 74.67 hours.
		assertTrue(coal.contains("burn power of 20.0. It will burn for roughly 70.0 minuets.") && coal.contains("roughly 74.67 hours."), coal);
		// Stone has no configured power and falls back to the default of 10. "power" is another
		// name for burnTime.
		assertTrue(run.play("hold Alice STONE 1", "as Alice pf power").contains("burn power of 10.0"));
		assertTrue(run.play("hold Alice NETHER_STAR 1", "as Alice pf burnTime").contains("unlimited burn power"));
		// An empty hand (AIR, amount 0) is refused before any power lookup.
		assertTrue(run.play("hold Alice AIR 0", "as Alice pf burnTime").contains("You must hold an item in your hand"));
	}

	@Test
	void homesAreSetAtMembersFieldsAndTeleportAboveTheChest() throws Exception {
		PluginRun run = aliceField();
		assertTrue(run.play("as Alice pf setHome").contains("You need to specify the home's name."));
		// Bob is not a member of the field at his position, so he cannot set a home there.
		assertTrue(run.play("as Bob pf setHome mine").contains("You don't have access to this area"));
		assertTrue(run.play("as Alice pf home").contains("You don't own any homes."));
		// Setting the same name twice moves that home instead of adding a second one, so the list
		// shows "base" once.
		run.play("as Alice pf setHome base", "as Alice pf setHome base");
		assertTrue(run.play("as Alice pf homes").endsWith("A list of all your homes: base"), "moved, not added twice");
		// The teleport lands at the centre of the block above the chest: chest 0 65 5 gives 0.5
		// 66.0 5.5.
		assertTrue(run.play("move Alice 50 70 50", "as Alice pf home").contains("[teleport] Alice to world 0.5 66.0 5.5"));
		run.play("as Alice pf setHome two", "as Alice pf setHome three");
		// The default limit is 3 homes (base, two, three), so a fourth is refused.
		assertTrue(run.play("as Alice pf setHome four").contains("You can't remember another home"));
		// Fields.exemptFromHomeLimit lifts the limit for this player.
		assertTrue(run.play("grant Alice Fields.exemptFromHomeLimit", "as Alice pf setHome four").contains("feel content with your new home"));
		// With more than one home, a bare "home" does not choose one.
		assertTrue(run.play("as Alice pf home").contains("You have multiple homes."));
		assertTrue(run.play("as Alice pf home two").contains("[teleport] Alice to world 0.5 66.0 5.5"));
		assertTrue(run.play("as Alice pf delHome two").contains("You forget about two."));
		String unknown = run.play("as Alice pf home two");
		// An unknown name lists the remaining homes in the order they were set.
		assertTrue(unknown.contains("Not able to find two.") && unknown.contains("A list of all your homes: base, three, four"), unknown);
	}

	@Test
	void theWhitelistIsKeptByTheConsoleOpsAndPermittedPlayers() throws Exception {
		PluginRun run = aliceField();
		run.play("join Dave");
		// Dave has neither op status nor permission, so both whitelist changes are refused.
		assertTrue(run.play("as Dave pf whitelistAdd Dave").contains("You don't have permission to add to the whitelist"));
		assertTrue(run.play("as Dave pf whitelistRemove Dave").contains("You don't have permission to remove from the whitelist"));
		// The console adds Dave twice. Dave is told on the first add, and the second reports the
		// duplicate.
		String added = run.play("pf whitelistAdd Dave", "pf whitelistAdd Dave", "pf whitelist");
		assertTrue(added.contains("[Dave] [Fields] You were added to the whitelist!") && added.contains("Player 'Dave' already added"), added);
		assertTrue(added.contains("[console] [Fields] Whitelisted Players: Dave"), added);
		// A whitelisted player may add members to a field he does not own, unlike Dave's earlier
		// refusal.
		assertTrue(run.play("as Dave pf add Eve").contains("Player 'Eve' added!"), "a whitelisted name adds to others' fields");
		// The first removal succeeds, so the second cannot find Dave.
		assertTrue(run.play("pf whitelistRemove Dave", "pf whitelistRemove Dave").contains("Didn't find player 'Dave'"));
		// Fields.whitelisted lets a player edit the whitelist. Dave is no longer on it, so only
		// Zara is listed.
		assertTrue(run.play("grant Dave Fields.whitelisted", "as Dave pf whitelistAdd Zara", "as Dave pf whitelist").contains("Whitelisted Players: Zara"));
		assertTrue(run.play("pf whitelistAdd").contains("You need to specify a user to add."));
	}

	@Test
	void reloadSavesAndReadsEverythingAgainOnce() throws Exception {
		PluginRun run = aliceField();
		assertTrue(run.play("as Bob pf reload").contains("Only people with Fields.* or OPs may reload this plugin."));
		// The scheduler's task count is taken before the reload and compared after it. An equal
		// count shows the old tasks were stopped before new ones started.
		int tasks = run.server.getScheduler().countTasks();
		String reloaded = run.play("pf reload");
		assertTrue(reloaded.contains("[ProtectionFields] 1 field(s) loaded.") && reloaded.contains("Reload complete."), reloaded);
		assertEquals(tasks, run.server.getScheduler().countTasks(), "the tasks are not doubled");
		// split(..., -1).length - 1 counts occurrences. Over 20 ticks there must be exactly one
		// flame effect at the single field.
		assertEquals(1, run.play("tick 20").split("MOBSPAWNER_FLAMES", -1).length - 1);
	}

	@Test
	void consoleStatsTogglesTheTimingLines() throws Exception {
		PluginRun run = aliceField();
		// consoleStats is console-only, so a player gets the unknown-command message.
		assertTrue(run.play("as Alice pf consoleStats").contains("Command not recognised"));
		// The timing lines go to System.out, not to the server output that play returns, so
		// System.out is captured here and restored in finally to leave other tests unaffected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			run.play("pf consoleStats", "tick 10");
			// Once switched on, ten ticks produce a timing line for processMoveRequests.
			assertTrue(printed.toString().contains("processMoveRequests called 1 time(s)"));
			printed.reset();
			// "stats" toggles the same flag back off, so later ticks print no timing lines.
			run.play("pf stats", "tick 10");
			assertFalse(printed.toString().contains("processMoveRequests"));
		} finally {
			System.setOut(out);
		}
	}
}
