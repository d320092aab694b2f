/*
 * Covers the plugin's start, its config and language files, and saving and loading fields and
 * homes across a stop and a new start. Most tests stop a run, edit files at the FIELDS, CONFIG or
 * HOMES paths, then start a new PluginRun on those files and check its output. replace asserts the
 * old text is present, so a test fails if the default file content it relies on changes.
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

/** Jobs 1 to 5: starting, saving and reading back across stops and starts. */
class StartAndStorageTest {
	static final Path FIELDS = new File(PluginRun.DATA, "ProtectionFields_Fieldlist.dat").toPath();
	static final Path CONFIG = new File(PluginRun.DATA, "config.yml").toPath();
	static final Path HOMES = new File(PluginRun.DATA, "playerHomes.dat").toPath();

	/**
	 * Reads the whole file as UTF-8 and writes back the changed text.
	 */
	static void replace(Path file, String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(file), "UTF-8");
		assertTrue(text.contains(from), from);
		Files.write(file, text.replace(from, to).getBytes("UTF-8"));
	}

	@Test
	void startsFromPluginYmlAndWritesItsFiles() throws Exception {
		PluginRun run = PluginRun.fresh();
		assertTrue(Files.isRegularFile(CONFIG));
		assertTrue(new File(PluginRun.DATA, "ProtectionFields_Language.txt").isFile());
		// A first start writes the config and language files and loads no fields.
		assertTrue(run.server.getOutput().contains("[ProtectionFields] 0 field(s) loaded."), run.server.getOutput().toString());
	}

	@Test
	void fieldsAndHomesComeBackAfterARestart() throws Exception {
		PluginRun run = aliceField();
		// Members, colour 4, passthrough and a home are set, and "stop" leaves them in the files
		// for the next run.
		run.play("as Alice pf add Bob", "as Alice pf colour 4", "as Alice pf pass", "as Alice pf setHome base", "stop");
		run = new PluginRun(true);
		String started = String.join("\n", run.server.getOutput());
		// The saved file is read by the V2 loader and restores all those settings.
		assertTrue(started.contains("Using V2 loader.") && started.contains("1 field(s) loaded."), started);
		String info = run.play("join Alice", "as Alice pf info", "as Alice pf homes");
		assertTrue(info.contains("Owner: Alice Outsiders allowed in? Yes Current colour: 4 Access: Bob,"), info);
		assertTrue(info.contains("A list of all your homes: base"), info);
	}

	@Test
	void savedFieldsWithoutTheirStructureOrWorldAreDropped() throws Exception {
		PluginRun run = aliceField();
		run.play(PluginRun.field("Alice", 0, 65, 105, "IRON_BLOCK"));
		// Removing a structure block of the second field while stopping leaves a saved field with
		// no structure.
		run.play("set 1 65 105 AIR", "stop");
		// An entry for a world named moon, which this server does not have, is appended to the
		// field save.
		Files.write(FIELDS, (new String(Files.readAllBytes(FIELDS), "UTF-8") + "0,65,5,moon,0,20,-1,false,Bob!").getBytes("UTF-8"));
		Files.write(HOMES, "Bob,old,moon,3,70,3".getBytes("UTF-8"));
		run = new PluginRun(true);
		String started = String.join("\n", run.server.getOutput());
		// Both broken entries are dropped with a message each, and only Alice's first field is
		// loaded.
		assertEquals(2, started.split("A field previously saved no longer exists", -1).length - 1, started);
		assertTrue(started.contains("1 field(s) loaded."), started);
		run.play("stop");
		// The homes file still holds the unknown world's home after the stop: the save is
		// cancelled, not the server.
		assertEquals("Bob,old,moon,3,70,3", new String(Files.readAllBytes(HOMES), "UTF-8"), "the save is cancelled, not the server");
	}

	@Test
	void aLegacyFieldFileLoads() throws Exception {
		PluginRun run = aliceField();
		run.play("stop");
		// Entries ending in "#" are read by the legacy loader.
		Files.write(FIELDS, "0,65,5,world,Alice,Bob,Carol#".getBytes("UTF-8"));
		run = new PluginRun(true);
		assertTrue(run.server.getOutput().contains("[console] [Fields] Field data files seem to be old. Using legacy loader. :s"));
		// A legacy entry gives the owner and members, with no passthrough and colour -1.
		assertTrue(run.play("join Alice", "as Alice pf info").contains("Owner: Alice Outsiders allowed in? No Current colour: -1 Access: Bob, Carol,"));
	}

	@Test
	void fieldsAreSavedPeriodically() throws Exception {
		PluginRun.fresh().play("stop");
		// With the interval set to 0, a save happens at the next tick.
		replace(CONFIG, "Time between storages: 5", "Time between storages: 0");
		PluginRun run = new PluginRun(true);
		run.play(PluginRun.join(new String[] {"join Alice"}, PluginRun.field("Alice", 0, 65, 5, "IRON_BLOCK")));
		// The file is deleted so the next tick is seen to write it again.
		Files.delete(FIELDS);
		assertTrue(run.play("tick 1").contains("[console] [Fields] Saving fields. Save occurs roughly every 0 minutes."));
		assertTrue(new String(Files.readAllBytes(FIELDS), "UTF-8").startsWith("0,65,5,world,"));

		replace(CONFIG, "Display messages to console: true", "Display messages to console: false");
		// After a reload with console messages off, the periodic save prints nothing.
		run.play("pf reload");
		assertFalse(run.play("tick 1").contains("Saving fields"));
	}

	@Test
	void anEditedLanguageLineChangesItsMessageFromTheNextStart() throws Exception {
		PluginRun.fresh().play("stop");
		// Each message has a "Default:" line and a "New:" line, with CRLF line ends. Filling in
		// "New:" replaces the message from the next start.
		replace(new File(PluginRun.DATA, "ProtectionFields_Language.txt").toPath(), "Default: No Current Fields in this world\r\nNew: ",
				"Default: No Current Fields in this world\r\nNew: There is no field here.");
		assertTrue(new PluginRun(true).play("join Alice", "as Alice pf info").contains("[Alice] [Fields] There is no field here."));
	}

	@Test
	void aMalformedConfigFallsBackToTheDefaults() throws Exception {
		PluginRun.fresh().play("stop");
		// "[3" is not valid YAML, so the defaults are used and a field still builds.
		replace(CONFIG, "Max fields per player: 3", "Max fields per player: [3");
		PluginRun run = new PluginRun(true);
		assertTrue(run.play(PluginRun.join(new String[] {"join Alice"}, PluginRun.field("Alice", 0, 65, 5, "IRON_BLOCK"))).contains("Field sucessfully built!"));
	}

	@Test
	void anOlderConfigIsBackedUpAndReplaced() throws Exception {
		PluginRun.fresh().play("stop");
		replace(CONFIG, "ConfigVersion: 1", "ConfigVersion: 0");
		replace(CONFIG, "Max homes per player: 3", "Max homes per player: 0");
		PluginRun run = new PluginRun(true);
		// Version 0 is out of date, so the old config goes to config.old and a new one replaces
		// it.
		assertTrue(run.server.getOutput().contains("[WARNING] Config version out of date. Backing up old config and creating new one."));
		assertTrue(run.server.getOutput().contains("[ProtectionFields] 0 field(s) loaded."));
		assertTrue(new String(Files.readAllBytes(new File(PluginRun.DATA, "config.old").toPath()), "UTF-8").contains("ConfigVersion: 0"));
		assertTrue(new String(Files.readAllBytes(CONFIG), "UTF-8").contains("ConfigVersion: 1"));
		// The old file's home limit of 0 was replaced, so setHome is still listed.
		assertTrue(run.play("join Alice", "as Alice pf").contains("setHome"), "the new config's home limit is used");
	}
}
