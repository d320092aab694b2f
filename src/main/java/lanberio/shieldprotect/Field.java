/*
 * A protection field anchored at a chest block that holds its position, member names, radius,
 * fuel-based power, display material and working lists of blocked blocks and entities. When power
 * reaches zero, isPowered refuels by taking one item from the chest, but only if BuiltCorrectly
 * finds the chest on a structure block with four matching side blocks. protectedByField,
 * insideProtectedByField and radiusProtectedByField each call isPowered once a location is in
 * range, so a range check can use up fuel. updatePower drains one unit per call, and toString
 * writes the field as a comma-separated record.
 */
package lanberio.shieldprotect;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import handlers.CompatabilityHandler;
import handlers.MaterialBlockHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import lanberio.utilities.Pair;

public class Field {
    /**
     * Shared list of every field; Home.getAttachedField scans it to find the field under a home.
     */
    public static ArrayList<Field> allFields = new ArrayList<Field>();
    /**
     * The world stays null until a constructor sets it.
     */
    public Location pos = new Location(null, 0, 0, 0);
    public MaterialBlockHandler.Material fieldMaterial = MaterialBlockHandler.Material.GLASS;
    /**
     * Read by assignFieldBlock: -4, -3 and -2 choose computed colours, and any other value is cast
     * to a byte and written as the block data.
     */
    public int fieldMaterialData = 0;
    private Calendar timeCreated;
    /**
     * Entry 0 is the owner's name, used by isOwner and by the overlap check in BuiltCorrectly;
     * toString appends every entry.
     */
    public List<String> playersAllowedInside = new ArrayList<String>();
    public int radius;
    /**
     * Power units; isPowered adds to it from chest fuel and updatePower removes one per call.
     */
    public int power = 0;
    /**
     * Time the field was last shown; null means hidden, and getShowField reports it as shown for
     * 60 seconds after this time.
     */
    private Calendar showField = null;
    public boolean showFull = false;
    public boolean allowOutsiderPassthrough = false;

    public Hologram hologram = null;

    /**
     * Time when the Field was created.
     * @return created time
     */
    public Calendar getTimeCreated() {
        return timeCreated;
    }

    //not saved data
    public List<Block> enemyPlayerBlockers = new ArrayList<Block>();//blocks kept set to the field material
    public List<Block[]> waterBlockers = new ArrayList<Block[]>();
    public List<Pair<Block, Long>> entityBlockers = new ArrayList<Pair<Block, Long>>();
    public ArrayList<Entity> entitiesToPushOut = new ArrayList<Entity>();
    public ArrayList<Entity> entitiesToExclude = new ArrayList<Entity>();//entities that have just been affected by this

    /**
     * Used when a player creates a field; the creator becomes entry 0 of playersAllowedInside, so
     * they are the owner.
     */
    Field(int x, int y, int z, World world, String playerName) {
        //when a field is created by a player
        timeCreated = Calendar.getInstance();

        pos.setX(x);
        pos.setY(y);
        pos.setZ(z);
        pos.setWorld(world);
        // The world must be set first because getBlock needs it; the radius comes from the block
        // one below the chest.
        radius = Main.getBlockRadius(pos.clone().add(0,-1,0).getBlock());
        setFieldColour(Main.defaultFieldMaterial, Main.defaultFieldColour);
        playersAllowedInside.add(playerName);
        // Outsiders may pass through only when the default setting does not block them.
        allowOutsiderPassthrough = !Main.defaultBlockOutsidersSetting;
    }

    Field(int x, int y, int z, World world, String playerName, long timeEpoch) {
        // The delegated constructor sets timeCreated to now, and the next line replaces that with
        // the saved epoch milliseconds.
        this(x, y, z, world, playerName);
        //field with its saved creation time
        timeCreated.setTimeInMillis(timeEpoch);
    }

    /*
    SHIELD FIELD GFX FUNCTIONS
     */

    /**
     * This function sets the material and coloring of the blocks in other functions from the class.
     * @param newMaterial material
     * @param newColour block data; -4, -3 and -2 select animated, striped and random colours
     */
    public void setFieldColour(MaterialBlockHandler.Material newMaterial, int newColour) {
        fieldMaterial = newMaterial;
        fieldMaterialData = newColour;
    }

    /**
     * This function updates the power level of the field
     */
    public void updatePower() {
        // Keeps power from going below zero.
        if (power > 0) {
            --power;
        }
    }

    private void createHologram() {
        // The 0.5 offsets centre the hologram over the chest block, and the 3.5 raises it above
        // the chest.
        hologram = HologramsAPI.createHologram(Main.pluginInstance, Main.addLocation(pos, 0.5,3.5,0.5));
        hologram.appendTextLine("" + ChatColor.RED + ChatColor.BOLD + Text.Line.NO_FUEL);
    }

    public void effects() {
        if (power > 0) {
            //display flames if enough power
            pos.getWorld().playEffect(pos, Effect.MOBSPAWNER_FLAMES, 1);
        }
    }

    public void showField() {
        this.showField = Calendar.getInstance();
        this.showFull = false;
    }

    public void showFullField() {
        this.showField = Calendar.getInstance();
        this.showFull = true;
    }

    public void showFieldSample() {
        this.showField = Calendar.getInstance();
        // Backdating by 55 seconds inside the 60-second window leaves the field shown for about 5
        // more seconds.
        showField.add(Calendar.SECOND, -55);
        this.showFull = true;
    }
    public void unShowField() {
        this.showField = null;
    }

    public boolean getShowField() {
        if (showField == null) {
            return false;
        } else {
            // Integer division rounds down to whole seconds, so 60,999 ms counts as 60 and is
            // still shown, while 61,000 ms counts as 61 and is hidden.
            if ((Calendar.getInstance().getTimeInMillis() - showField.getTimeInMillis()) / 1000 <= 60) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Checks whether the field has power, taking one fuel item from the chest when the power has run out.
     * @return true - if there is power, false - no power
     */
    public boolean isPowered() {
        boolean pow = true;
        if (power == 0) {
            //only uses fuel from the chest if no power is left
            if (!BuiltCorrectly(null, 0, null)) {
                //not built right
                if (Main.useHolographicDisplays && hologram == null) {
                    createHologram();
                }
                return false;
            } else {
                Chest chest = (Chest) pos.getBlock().getState();
                int c;
                boolean FoundItem = false;
                // Finds the first non-empty slot; after the break, c holds that slot's index.
                for (c = 0; c < chest.getInventory().getSize(); c++) {
                    if (chest.getInventory().getItem(c) != null) {
                        FoundItem = true;
                        break;
                    }
                }
                if (FoundItem) {
                    int itemID = chest.getInventory().getItem(c).getTypeId();
                    //checking if it's on unlimited power list
                    if (Main.onUnlimitedList(itemID)) {
                        power++;
                    } else {
                        //find power from blockitemid
                        int foundPower = -1;
                        // The loop does not stop at a match, so if several entries share an
                        // ItemID, the last one sets the power.
                        for (LinkedHashMap<String, Integer> item : Main.customPowerItems) {
                            if (item.get("ItemID") == itemID) {
                                foundPower = item.get("Power");
                            }
                        }
                        // Example: if the item is not in customPowerItems and powerPerItem is 5,
                        // power becomes 5 and the stack loses one item.
                        if (foundPower == -1) foundPower = Main.powerPerItem;
                        power += foundPower;
                        ItemStack stack = chest.getInventory().getItem(c);
                        stack.setAmount(stack.getAmount() - 1);
                        chest.getInventory().setItem(c, stack);
                    }
                } else {
                    pow = false;
                    //no fuel
                }
            }
        }

        // The no-fuel hologram is removed while the field has power and is created when it does
        // not.
        if (Main.useHolographicDisplays) {
            if (pow) {
                if (hologram != null) {
                    hologram.delete();
                    hologram = null;
                }
            } else {
                if (hologram == null) {
                    createHologram();
                }
            }
        }
        return pow;
    }

    /**
     * Call after block placed (or on load) to see if field has a valid structure around it.
     * Called from isPowered if no power
     * @return true - built correctly, false - no build
     */
    public boolean BuiltCorrectly(ArrayList<Field> fieldList, int FieldN, Player player) {
        // The overlap check runs only when fieldList and player are given; isPowered passes null,
        // 0 and null to skip it. The field being checked is fieldList entry FieldN-1, and it is
        // compared with entries 0 to FieldN-2.
        boolean built = true;
        if (pos.getBlock().getTypeId() != MaterialBlockHandler.Material.CHEST.id && pos.getBlock().getTypeId() != MaterialBlockHandler.Material.TRAPPED_CHEST.id) {
            return false;//return false if no chest
        }
        // The block under the chest must be a valid structure block, and the chest's four
        // horizontal neighbours must be the same type as it.
        Block using = pos.clone().add(0,-1,0).getBlock();

        //checking structure block on main chest
        if (Main.checkIfValidStructureBlock(using)) {
            //checking 4 side blocks
            if (Main.blockTypeIsTheSame(pos.clone().add(1,0,0).getBlock(), using)) {
                if (Main.blockTypeIsTheSame(pos.clone().add(-1,0,0).getBlock(), using)) {
                    if (Main.blockTypeIsTheSame(pos.clone().add(0,0,1).getBlock(), using)) {
                        if (Main.blockTypeIsTheSame(pos.clone().add(0,0,-1).getBlock(), using)) {
                            if (fieldList != null && player != null && built) {
                                //checking if close to others
                                for (int n = 0; n < FieldN-1; n++) {
                                    if (fieldList.get(n).pos.getWorld() == fieldList.get(FieldN-1).pos.getWorld()) {
                                        // Fields overlap when the distance between their centres
                                        // is at most the sum of their radii: radii 10 and 8 at
                                        // distance 18 overlap. They are rejected only if their
                                        // owners differ, ignoring case.
                                        if (fieldList.get(n).pos.distance(fieldList.get(FieldN-1).pos) <= fieldList.get(n).radius + fieldList.get(FieldN-1).radius) {
                                            if (!fieldList.get(n).playersAllowedInside.get(0).equalsIgnoreCase(fieldList.get(FieldN-1).playersAllowedInside.get(0))) {

                                                player.sendMessage(ChatColor.GREEN + "[" + ChatColor.BLUE + Text.Line.FIELDS + ChatColor.DARK_GREEN + "]" + ChatColor.GRAY + Text.insertColour(Text.insertColour(Text.Line.FIELDS_OVERLAPPING, ChatColor.WHITE), ChatColor.GRAY));
                                                return false;
                                            }
                                        }
                                    }
                                }
                                return built;
                            }
                            return built;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The range test comes before isPowered, so fuel is taken only for positions within the
     * radius.
     */
    public boolean protectedByField(Location CheckP) {
        if (pos.getWorld() == CheckP.getWorld()) {
            if (CheckP.distance(pos) < radius) {
                //check power
                if (isPowered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean insideProtectedByField(Location CheckP) {
        if (pos.getWorld() == CheckP.getWorld()) {
            // With radius 10, this inner test needs a distance under 9, protectedByField needs
            // under 10 and radiusProtectedByField needs under 14.
            if (CheckP.distance(pos) < radius - 1) {
                //check power
                if (isPowered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean radiusProtectedByField(Location CheckP) {
        if (pos.getWorld() == CheckP.getWorld()) {
            if (CheckP.distance(pos) < radius + 4) {
                //check power
                if (isPowered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateBlockChanges() {
        //remake the "shell"
        for (int i = 0; i < enemyPlayerBlockers.size(); i ++) {
            // While Main.endbuilds is set, the shell blocks are not restored.
            if (!Main.endbuilds) {
                assignFieldBlock(enemyPlayerBlockers.get(i).getLocation().getBlock());
            }
        }
    }
    public void assignFieldBlock(Block block) {
        // Performance mode always places BARRIER instead of the chosen material, but the colour
        // data below is still written.
        CompatabilityHandler.setMaterial(block, Main.performanceMode ? MaterialBlockHandler.Material.BARRIER : fieldMaterial);
        switch(fieldMaterialData) {
            case -4:
                // The colour cycles with seconds since Main.startTime: at x=5 and 3 seconds it is
                // 8. The start time is shared by all fields and is reset once 16 seconds have
                // passed.
                long timediff = (Calendar.getInstance().getTimeInMillis() - Main.startTime.getTimeInMillis()) / 1000;
                block.setData( ((byte) (Math.abs(block.getX() + timediff) % 16)) );
                if (timediff >= 16) {
                    //reset the start time every 16 seconds
                    Main.startTime = Calendar.getInstance();
                }
                break;
            case -3:
                // Stripes by X coordinate: x=-18 gives |−18| % 16 = 2.
                block.setData( ((byte) (Math.abs(block.getX()) % 16)) );
                break;
            case -2:
                // A random value from 0 to 15.
                block.setData((byte) Math.floor(Math.random() * 16));
                break;
            default:
                block.setData((byte) fieldMaterialData);
                break;
        }
    }

    public boolean isOwner(Player plr) {
        // Only entry 0 counts and case is ignored, while isMember needs an exact, case-sensitive
        // match with any entry.
        return (playersAllowedInside.get(0).equalsIgnoreCase(plr.getName()));
    }
    public boolean isMember(Player player) {
        return playersAllowedInside.contains(player.getName());
    }

    public void checkForDropperOrHopper() {
        // Unless unconventional fueling is allowed, a hopper or dropper directly above the chest
        // is broken and drops as an item.
        if (!Main.allowUnconventionalFueling) {
            Location above = pos.clone().add(0,1,0);
            if (CompatabilityHandler.compareMaterials(above.getBlock(), MaterialBlockHandler.Material.HOPPER) || CompatabilityHandler.compareMaterials(above.getBlock(), MaterialBlockHandler.Material.DROPPER)) {
                above.getBlock().breakNaturally();
            }
        }
    }

    public boolean protectedByFieldBlocks(Location position) {
        // Snaps the position to its block's whole-number location before the range check.
        return protectedByField(position.getBlock().getLocation());
    }

    public Location getLocation() {
        // Returns a copy so callers cannot move the field's own position.
        return this.pos.clone();
    }

    public World getWorld() {
        return this.pos.getWorld();
    }

    public double getX() {
        return this.pos.getX();
    }

    public double getY() {
        return this.pos.getY();
    }

    public double getZ() {
        return this.pos.getZ();
    }

    @Override
    public String toString() {
        String addlist = "";
        for (int lc = 0; lc < playersAllowedInside.size(); lc++) {
            addlist += "," + playersAllowedInside.get(lc);
        }
        // Order: x,y,z as integers, world name, creation millis, material id, colour data,
        // passthrough flag, then each member, each with a comma before it.
        return (int) getX() + "," + (int) getY() + "," + (int) getZ() + "," + getWorld().getName() + "," + getTimeCreated().getTimeInMillis() + "," + fieldMaterial.id + "," + fieldMaterialData + "," + allowOutsiderPassthrough + addlist;
    }
}
