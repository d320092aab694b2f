/*
 * A named teleport point owned by a player, set one block above a field's chest. It is built from
 * a Field or parsed from a comma-separated record, and toString turns it back into a record ending
 * in ";". Before moving the player, teleportHere checks that a field still sits under the
 * destination and that PermissionsHandler allows the teleport.
 */
package lanberio.shieldprotect;

import handlers.HomeHandler;
import handlers.PermissionsHandler;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Home {
    private String homeName;
    private String owner;
    private Location destination;
    public Home(String homeName, Player owner, Field toField) {
        this.homeName = homeName;
        this.owner = owner.getName();
        // The +1 puts the destination on top of the chest; getAttachedField undoes it with -1.
        this.destination = new Location(toField.pos.getWorld(), toField.pos.getX(), toField.pos.getY() + 1, toField.pos.getZ());
    }
    public String getHomeName() {
        return homeName;
    }
    public String getOwner() {
        return owner;
    }
    public Location getDestination() {
        return destination;
    }
    public Home(String textHome) {
        fromString(textHome);
    }
    public void fromString(String textHome) {
        // The parts follow the order toString writes: owner, name, world, x, y, z.
        String[] partArray = textHome.split(",");
        int sOwner     = 0;
        int sHomeName  = 1;
        int sDestWorld = 2;
        int sDestX     = 3;
        int sDestY     = 4;
        int sDestZ     = 5;
        owner = partArray[sOwner];
        homeName = partArray[sHomeName];
        destination = new Location(HomeHandler.stringToWorld(partArray[sDestWorld]), Integer.parseInt(partArray[sDestX]), Integer.parseInt(partArray[sDestY]), Integer.parseInt(partArray[sDestZ]));
    }
    @Override
    public String toString() {
        // An empty result tells HomeHandler.save to cancel, leaving the file as it was.
        if (destination == null) {
            System.err.println("ProtectionFields ERROR - Home list data is corrupt. Canceling save operation.");
            return "";
        }
        if (destination.getWorld() == null) {
            System.err.println("ProtectionFields ERROR - Bukkit isn't passing the world. Canceling save operation.");
            return "";
        }
        // Block coordinates drop any fractional part.
        return owner + "," + homeName + "," + destination.getWorld().getName() + "," + destination.getBlockX() + "," + destination.getBlockY() + "," + destination.getBlockZ() + ";";
    }
    private Field getAttachedField() {
        for (Field field : Field.allFields) {
            // Matching uses block coordinates and the same World instance.
            if (field.pos.getBlockX() == destination.getBlockX() && field.pos.getBlockY() == destination.getBlockY() - 1 && field.pos.getBlockZ() == destination.getBlockZ() && field.pos.getWorld() == destination.getWorld()) {
                return field;
            }
        }
        return null;
    }
    public void teleportHere(Player player) {
        if (getAttachedField() == null) {
            player.sendMessage(Main.prefix + Text.Line.PF_TELEPORTING_FAIL);
            return;
        }
        if (!PermissionsHandler.canTeleportToHome(player, getAttachedField())) {
            player.sendMessage(Main.prefix + Text.Line.PF_HOME_DENIED);
            return;
        }
        // The 0.5 offsets put the player in the centre of the block instead of on its corner.
        Location location = new Location(destination.getWorld(), destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        player.teleport(location);
        player.sendMessage(Main.prefix + Text.Line.PF_TELEPORTING);
    }
}
