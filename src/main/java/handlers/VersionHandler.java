/*
 * Detects the minor game version from Bukkit.getVersion and decides features by it.
 * canUseColouredGlass sees -1 until init runs.
 */
package handlers;

import org.bukkit.Bukkit;

import lanberio.shieldprotect.Text;

public class VersionHandler {
	
	private static int version = -1;
	
	public static void init() {
		String namedVersion = Bukkit.getVersion();
		
		// Keeps the highest minor version "1.x" found in the server version string
		int postfix = -1;
		// Checks "1.0" through "1.100" in ascending order, so later matches win: "1.12.2" yields
		// 12 even though it also contains "1.1".
		while (postfix++ < 100) {
			if (namedVersion.contains("1." + postfix)) {
				version = postfix;
			}
		}
		
		System.out.println("Game version: " + version);
		
		if (version == -1) {
			System.out.println("[" + Text.Line.PROTECTION_FIELDS + "] ERROR: UNABLE TO DETECT GAME VERSION. ");
		}
	}
	
	public static boolean canUseColouredGlass() {
		if (version >= 7) {
			return true;
		} else {
			return false;
		}
	}

}
