/*
 * Keeps a trail of locations for each player, recorded outside fields that block outsiders. When a
 * player is inside a field they may not pass, the code teleports them back along that trail.
 * updateLastLocations must run as players move to build the trail.
 * kickOutOfFieldsTheyreNotSupposedToBeInside checks the current location and calls
 * resetToLastLocation if it is restricted. That method picks the newest point the player may still
 * stand on. If no such point exists, it lifts the player one block at a time until they are clear.
 */
package lanberio.utilities;

import handlers.PermissionsHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;

public class PlayerMovementKicker {

    /**
     * Trail per player name, oldest point first; points are only appended here, never removed.
     */
    private static HashMap<String, ArrayList<Location>> previousLocationsPath = new HashMap<String, ArrayList<Location>>();

    public static void updateLastLocations(Player player, ArrayList<Field> allFields) {
        // Permission is ignored here, so while the player is in any field that blocks outsiders,
        // nothing is recorded and the trail keeps only points outside such fields.
        if (isInsideFieldThatCanKickThemOut(player, allFields)) {
            return;
        }

        ArrayList<Location> previousLocations = previousLocationsPath.get(player.getName());

        if (previousLocations == null) {
            previousLocations = new ArrayList<>();
        }

        // A point is appended if the player is in another world or at least 10 blocks from the
        // last point: from x=0, moving to x=9 is skipped and x=10 is recorded.
        if (previousLocations.size() != 0) {
            Location mostRecentlyRecorded = previousLocations.get(previousLocations.size() - 1);

            if (mostRecentlyRecorded.getWorld() == player.getLocation().getWorld()) {
                if (mostRecentlyRecorded.distance(player.getLocation()) < 10) {
                    // Don't add entries that are too small difference in locations.
                    return;
                }
            }
        }

        previousLocations.add(player.getLocation());
        // The put is needed because a new list created for a first-time player is not yet in the
        // map.
        previousLocationsPath.put(player.getName(), previousLocations);
    }

    public static void kickOutOfFieldsTheyreNotSupposedToBeInside(Player player, ArrayList<Field> allFields) {
        if (isInsideFieldThatShouldKickThemOut(player, player.getLocation(), allFields)) {
            resetToLastLocation(player, allFields);
        }
    }

    private static void resetToLastLocation(Player player, ArrayList<Field> allFields) {
        // Without a field that blocks outsiders at the player's current location, nothing is
        // teleported.
        if (!isInsideFieldThatCanKickThemOut(player, allFields)) {
            return;
        }

        ArrayList<Location> previousLocations = previousLocationsPath.get(player.getName());

        // When every recorded point is now restricted too, the upward search below is tried.
        if (previousLocations != null) {
            // Find the most recent location where the player wasn't inside a field that restricts access.
            for(int i = previousLocations.size() - 1; i >= 0; i--) {
                // Each recorded point is checked against the current fields and this player's
                // permission, starting from the newest.
                if(isInsideFieldThatShouldKickThemOut(player, previousLocations.get(i), allFields) == false) {
                    player.teleport(previousLocations.get(i));
                    return;
                }
            }
        }

        // Let's try to put them above where they are.
        Location teleport = player.getLocation().clone();
        // Example: starting at y=64 where y=71 is the first height outside restricting fields,
        // seven steps land the player at y=71.
        while (isInsideFieldThatShouldKickThemOut(player, teleport, allFields)) {
            teleport.add(0, 1, 0);
        }

        player.teleport(teleport);
    }

    /**
     * Checks only the allowOutsiderPassthrough flag, so players with passage permission count too.
     */
    private static boolean isInsideFieldThatCanKickThemOut(Player player, ArrayList<Field> allFields) {
        Location playerLoc = player.getLocation();

        for (Field field : allFields) {
            if (field.insideProtectedByField(playerLoc)) {
                if (!field.allowOutsiderPassthrough) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike the check above, a field counts here only if the player also lacks
     * PermissionsHandler's permission to pass it.
     */
    private static boolean isInsideFieldThatShouldKickThemOut(Player player, Location loc, ArrayList<Field> allFields) {
        for (Field field : allFields) {
            if (field.insideProtectedByField(loc)) {
                if (!field.allowOutsiderPassthrough && !PermissionsHandler.canPassThroughField(player, field)) {
                    return true;
                }
            }
        }
        return false;
    }

}
