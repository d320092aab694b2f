package lanberio.shieldprotect;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartAndStorageTest {

	@Test
	void startsFromPluginYmlAndWritesItsFiles() throws Exception {
		PluginRun run = PluginRun.fresh();
		assertTrue(new File(PluginRun.DATA, "config.yml").isFile());
		assertTrue(new File(PluginRun.DATA, "ProtectionFields_Language.txt").isFile());
		assertTrue(run.server.getOutput().contains("[ProtectionFields] 0 field(s) loaded."), run.server.getOutput().toString());
	}
}
