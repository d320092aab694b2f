/*
 * Keeps one location for each player, a copy of where they were last seen outside any field that
 * blocks outsiders, and teleports them back there when they are inside a field they may not pass.
 * Fields are tested with radiusProtectedByField. With no stored location, the player is raised one
 * block at a time until clear. Only static members are used, and the constructor is private.
 */
package lanberio.utilities;

import handlers.PermissionsHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;

public class PlayerMovementTracker {

	private static HashMap<String, Location> lastLocationBeforeInsideField = new HashMap<>();
	
	private PlayerMovementTracker() {}
	
	public static void updateLastLocations(Player player, ArrayList<Field> allFields) {
		// The stored point is left unchanged while the player is inside any field that blocks
		// outsiders, whether or not they have permission.
		if(isInsideFieldThatCanKickThemOut(player, player.getLocation(), allFields)) {
			return;
		}

		// Each call replaces the player's previous stored point, so only the latest is kept.
		lastLocationBeforeInsideField.put(player.getName(), player.getLocation().clone());
	}
	
	public static void resetToLastLocation(Player player, ArrayList<Field> allFields) {
		// Acts only when the field at the current location blocks outsiders and the player lacks
		// permission to pass it.
		if(!isInsideFieldThatShouldKickThemOut(player, player.getLocation(), allFields)) {
			return;
		}

		// This is null for a player whose stored point was never set, which happens if every
		// update found them inside a blocking field.
		Location newLocation = lastLocationBeforeInsideField.get(player.getName());
		
		if(newLocation == null) {
			// Let's try to put them above where they are.
			Location teleport = player.getLocation().clone();
			while(isInsideFieldThatShouldKickThemOut(player, teleport, allFields)) {
				teleport.add(0, 1, 0);
			}
			
			player.teleport(teleport);
		} else {		
			player.teleport(newLocation);
		}
	}
	
	/**
	 * Ignores permissions, so the decision to skip recording does not depend on the player.
	 */
	private static boolean isInsideFieldThatCanKickThemOut(Player player, Location loc, ArrayList<Field> allFields) {
		for (Field field : allFields) {
			if (field.radiusProtectedByField(loc)) {
				if (!field.allowOutsiderPassthrough) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * A field restricts here only when it blocks outsiders and PermissionsHandler denies this
	 * player passage.
	 */
	private static boolean isInsideFieldThatShouldKickThemOut(Player player, Location loc, ArrayList<Field> allFields) {
		for (Field field : allFields) {
			if (field.radiusProtectedByField(loc)) {
				if (!field.allowOutsiderPassthrough && !PermissionsHandler.canPassThroughField(player, field)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
