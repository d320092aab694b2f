/*
 * Runs a Bukkit plugin that guards protection fields, which are created when a chest is placed and
 * Field.BuiltCorrectly accepts the structure around it. The fields live in the shared static list
 * Field.allFields, which every command, event handler and helper here scans in turn. onEnable
 * registers this class as the listener and defers pluginLoad by one tick; pluginLoad sets up the
 * text, schedules the repeating tasks, initialises the home and version handlers, reads config.yml
 * into static settings and rebuilds fields from the storage file. Block, bucket, liquid, piston,
 * explosion, projectile and chest events are cancelled or altered when they touch a protected
 * area, and block placement can create new fields through checkPlacement. onCommand handles the pf
 * command family, mostly by acting on the field nearest the sender in their world, and onReload
 * cancels the tasks, saves, resets shared state and calls pluginLoad again.
 */
package lanberio.shieldprotect;

import handlers.CompatabilityHandler;
import handlers.HomeHandler;
import handlers.MaterialBlockHandler;
import handlers.MaterialBlockHandler.Material;
import handlers.PermissionsHandler;
import handlers.VersionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

import scheduledTasks.EffectTask;
import scheduledTasks.EntityBlockingTask;
import scheduledTasks.FieldConstructionCheckTask;
import scheduledTasks.FieldSavingTask;
import scheduledTasks.MovementTask;
import scheduledTasks.PowerTask;

import lanberio.utilities.Pair;
import lanberio.utilities.PerformanceTracker;
import lanberio.utilities.PlayerMovementTracker;

public class Main extends JavaPlugin implements Listener{
	// String denoting the prefix of all messages sent by the plugin
	public static String prefix = ChatColor.DARK_GREEN + "[" + ChatColor.BLUE + Text.Line.FIELDS + ChatColor.DARK_GREEN + "]" + ChatColor.GRAY + " ";

	/**
	 * Names added through whitelistadd, matched by exact, case-sensitive contains. A listed name
	 * passes the outsider checks in the break, place and bucket handlers and may add or remove
	 * members of the nearest field. onReload replaces it with an empty list, so entries added
	 * before a reload are dropped.
	 */
	ArrayList<String> whitelist = new ArrayList<String>();
	int[] replaceList = new int[100];
	/**
	 * Used as a tick count: the power task repeats every 20 * second ticks and the field saver
	 * every second ticks. With the value 300 and 20 ticks per second, power drains every 6000
	 * ticks (300 seconds) and saving runs every 300 ticks (15 seconds).
	 */
	int second = 300;
    /**
     * Set to true at the start of fieldClean, then set back to false at the end of removeField and
     * in onReload.
     */
    public static boolean endbuilds = false;
    /**
     * Item type ids from the config list 'Blocks that provide unlimited power'; onUnlimitedList
     * searches it, and the burnTime command reports unlimited for any match.
     */
    public static List<Integer> powerfullBlocks = new ArrayList<Integer>();
	
	// A debug flag used to decide whether extra messages should be displayed.
	public final static boolean DEBUG = false;
	
	// Instances of lists that store items loaded in the config.yml file.
	public static List< LinkedHashMap<String, Integer> > structureRadius;
	/**
	 * A value of -1 means no limit. A player who already owns this many fields is refused
	 * another in checkPlacement.
	 */
	public int maxFields;
	
	// Config option that determines wheter people can choose their fields colour or not
	public static boolean allowCustomColours;
	
	// The fuel power values of each item listed in the config.yml file
	public static int powerPerItem;
	/**
	 * Each map holds an 'ItemID' and a 'Power' entry from the config. The burnTime command uses
	 * the Power of the last entry whose ItemID equals the held item's id, and falls back to
	 * powerPerItem.
	 */
	public static List<LinkedHashMap<String, Integer>> customPowerItems;
	
	// Integers used to store the ID of the scheduled tasks 
	private int movementTask;
	/**
	 * Task ids returned by scheduleSyncRepeatingTask in pluginLoad. onReload cancels each one
	 * before pluginLoad schedules fresh copies; without that, every reload would leave the old
	 * tasks running beside the new ones.
	 */
	private int fieldDisplayer;
	private int structureCheck;
	private int entityTick;
	private int powerdrain;
	private int fieldSaver;
	
	// Objects used to interact with the config.yml file.
    private File configFile;
    /**
     * Filled by YamlValues from configFile, or replaced by getConfig() when that load throws;
     * loadFromConfig reads every setting from it.
     */
    private FileConfiguration config;

    // Variables extracted from the config.yml file as static references. (Some of them anyway).
    // (defaultFieldMaterial = the material the field defaultly uses)
    // (defaultFieldColour = the data the stained glass blocks of the field will have)
    // (allowOutsiderSettingChange = whether people can choose to block outsiders from entering their field)
    // (defaultBlockOutsidersSetting = whether the field will defaultly have the outsider blocking feature active)
    // (allowUnconventionalFueling = whether hoppers and droppers may be placed on top of a field's chest)
    static Material defaultFieldMaterial = Material.GLASS;
    /**
     * Holds 'Default field colour' exactly as read, including -1; loadFromConfig chooses
     * defaultFieldMaterial from the same value.
     */
    static int defaultFieldColour = 0;
    public static boolean allowOutsiderSettingChange = false;
    static boolean defaultBlockOutsidersSetting = false;
    static boolean allowUnconventionalFueling = false;
    
	static Calendar startTime = Calendar.getInstance();    
	
	// Check if holographic displays is present on the server.
	// The following boolean is used to indicate whether Holographic Display is active and whether integration should be enabled
	static boolean useHolographicDisplays = false;
    // This is whether we should check for holographic displays
	static boolean checkForHolographicDisplays = true;
	
	// Used to intance the Main class for use in other classes
	static Main pluginInstance;
	

	// Boolean indicating whether the server will run in "Performance Mode" or not
	public static boolean performanceMode = true;
	
	/**
	 * Holds one pair per online player: the player and the field they were last found inside, or
	 * null when they are outside every field. onPlayerMove keeps it in step with the online
	 * players and compares each move against it to spot a player entering or leaving a field.
	 */
	private ArrayList<Pair<Player, Field>>  playerFieldInsideList = new ArrayList<Pair<Player, Field>>();

    /**
     * Only the listener registration and the HolographicDisplays lookup happen here. Everything
     * else is queued as a one-tick delayed sync task, so pluginLoad runs on the main thread after
     * enabling has finished rather than inside it.
     */
    public void onEnable(){
    	// Set the field to indicate whether holographic displays is abailable or not
    	useHolographicDisplays = Bukkit.getPluginManager().isPluginEnabled("HolographicDisplays");
    	// Grab the instance of the main class instance
    	pluginInstance = this;
    	
    	// Register events housed by the main class
    	getServer().getPluginManager().registerEvents(pluginInstance, this);
    	
		// Load plugin calculations
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() { 
			public void run() { pluginLoad(); }
		}, 1L);
    }
	
	/**
	 * Shared by startup and onReload. The repeating tasks are scheduled before the config is read,
	 * but each has a one-tick delay and this method itself runs on the main thread, so YamlValues
	 * and StorageFile finish before any task first runs.
	 */
	public void pluginLoad(){
		//Setup language system
		Text.setupLanguage();
		
		//Load tasks for plugin
		movementTask = getServer().getScheduler().scheduleSyncRepeatingTask(this, new MovementTask(this), 1, 10);
		// Periods in ticks: the movement task runs every 10, the effect and construction-check
		// tasks every 20, and the entity-blocking task every tick; all start after one tick.
		fieldDisplayer = getServer().getScheduler().scheduleSyncRepeatingTask(this, new EffectTask(), 1, 20);
		structureCheck = getServer().getScheduler().scheduleSyncRepeatingTask(this, new FieldConstructionCheckTask(this), 1, 20);
		entityTick = getServer().getScheduler().scheduleSyncRepeatingTask(this, new EntityBlockingTask(), 1, 1);
		// Runs every 20 * second ticks; with second at 300 that is 6000 ticks between power
		// drains.
		powerdrain = getServer().getScheduler().scheduleSyncRepeatingTask(this, new PowerTask(), 1, 20 * second);
		// Repeats every second ticks (300 at the field's initial value), on its own schedule
		// separate from the power task.
		fieldSaver = getServer().getScheduler().scheduleSyncRepeatingTask(this, new FieldSavingTask(this), 1, second);		
		
		// Start dependenies
		HomeHandler.initalise(this);
		// Initialised before YamlValues because loadFromConfig calls
		// VersionHandler.canUseColouredGlass when choosing the default field material.
		VersionHandler.init();
		
					// Load startup calculations
					YamlValues();
					// Runs after YamlValues because checkForHolographicDisplays comes from the
					// config, and it may switch useHolographicDisplays off.
					IntegrationMessages();
					// Loads the saved fields last, once the config settings are in place; the log
					// line below then reports how many fields are loaded.
					StorageFile();
		getServer().getLogger().info("[" + Text.Line.PROTECTION_FIELDS + "] " + Text.insertVariable(Text.Line.FIELDS_LOADED, Field.allFields.size()));
	}
	
	/**
	 * Reports the integration state to the console. When the config turns integration off,
	 * useHolographicDisplays is forced to false even if the plugin is running, so removeField and
	 * fieldClean then skip hologram deletion.
	 */
	private void IntegrationMessages() {
		// Output to console the status of Holographic Displays integration
        if(checkForHolographicDisplays) {
        	if(useHolographicDisplays) {
        		getServer().getConsoleSender().sendMessage(prefix + Text.Line.HOLOGRAPH_PLUGIN_DETECTED);	
        	} else {
        		getServer().getConsoleSender().sendMessage(prefix + Text.Line.HOLOGRAPH_PLUGIN_UNDETECTED);
        	}	
        } else {
        	getServer().getConsoleSender().sendMessage(prefix + Text.Line.HOLOGRAPH_PLUGIN_DISABLED);
        	useHolographicDisplays = false;
        }
	}

	/**
	 * Saves homes and fields. onReload calls it directly, so a reload writes the current fields
	 * out before clearing them from memory.
	 */
	public void onDisable(){
    	HomeHandler.save();
    	FieldSavingTask.saveFields();
    }
    
	/**
	 * The order is required. The tasks are cancelled so that pluginLoad does not add duplicates.
	 * The fields are saved while Field.allFields still holds them. Only then is the list emptied,
	 * so StorageFile reloads them from disk without appending copies. All config-derived settings
	 * are read again inside pluginLoad.
	 */
	public void onReload() {
    	// Stop the repeating runnables that run the plugin.
		getServer().getScheduler().cancelTask(movementTask);
		getServer().getScheduler().cancelTask(fieldDisplayer);
		getServer().getScheduler().cancelTask(structureCheck);
		getServer().getScheduler().cancelTask(entityTick);
		getServer().getScheduler().cancelTask(powerdrain);
		getServer().getScheduler().cancelTask(fieldSaver);
		
		// Save the fields to file.
		onDisable();

		whitelist = new ArrayList<String>(); // List of whitelisted usernames.
		Field.allFields = new ArrayList<Field>(); // List of all the created fields.
		// Reset to 20 here; loadFromConfig, reached from pluginLoad, then overwrites it with
		// 'Blocking radius' from the config.
		MovementTask.setEnemyPlayerBlockerRadius(20);
		replaceList = new int[100];
		second = 300;
		endbuilds = false;
    	
    	pluginLoad();
	}
	
    /**
     * Handles the pf family (pf, protectionFields, protectionField, Fields, Field, in any case) by
     * argument count: none shows the command list, one argument selects an info or toggle action,
     * and two arguments take a name, home or colour. Each handled branch returns true. Anything
     * unmatched falls to the end, sends COMMAND_NOT_RECOGNISED and returns false, which makes
     * Bukkit also show the command's usage text; this includes three or more arguments and
     * player-only subcommands sent from the console.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
    	String commandListConsole = "Commands: whitelist, whitelistAdd, whitelistRemove, reload, consoleStats.";
    	String commandListUser    = "Commands: add, remove, info, displayBoundaries, setFieldColour, setHome, delHome, home, homes, burnTime, toggleOutsiderPassthrough.";
     
    	if(sender instanceof Player){
    		Player player  = (Player) sender;

    		// Rebuilt for players so that only permitted commands are listed. For example, a
    		// player lacking the homes permission sees no setHome, delHome, home or homes entries.
    		// The console keeps commandListConsole.
    		commandListUser    = "Commands: add, remove, info, displayBoundaries" +
    							 ((PermissionsHandler.serverAllowDisplayAll(player)) ? ", displayFullBoundaries" : "") +
								 ((PermissionsHandler.serverAllowChangeFieldColour(player)) ? ", setFieldColour" : "") + 
								 ((PermissionsHandler.serverAllowSettingHomes(player)) ? ", setHome, delHome, home, homes" : "") +
								  ", burnTime" +
								 ((PermissionsHandler.serverAllowChangeOutsiderEntrance(player)) ? ", toggleOutsiderPassthrough" : "") +
								 ((PermissionsHandler.checkMasterPerms(player)) ? ", whitelist, whitelistAdd, whitelistRemove" : "") +
								 ((PermissionsHandler.serverAllowReloadPlugin(player)) ? ", reload" : "") + ".";
    	}

    	// If the command called is one of the field commands...
    	if (cmd.getName().equalsIgnoreCase("pf") || cmd.getName().equalsIgnoreCase("protectionFields")
    			|| cmd.getName().equalsIgnoreCase("protectionField") || cmd.getName().equalsIgnoreCase("Fields")
    			|| cmd.getName().equalsIgnoreCase("Field")){
    		if(args.length == 0){
        		// Command list
        		if(sender instanceof Player){((Player)sender).sendMessage(prefix + commandListUser); };
        		if(sender instanceof ConsoleCommandSender){ ((ConsoleCommandSender)sender).sendMessage(prefix + commandListConsole); };
        		return true;
        	}
        	// If there is one argument...
    		else if (args.length == 1)
    		{
    			// Outside blocking command
    			if ((args[0].equalsIgnoreCase("toggleOutsiderPassthrough") || args[0].equalsIgnoreCase("togglePass") ||
    					args[0].equalsIgnoreCase("toggleOutsiders") || args[0].equalsIgnoreCase("toggleOutsiderPassing") || 
    					args[0].equalsIgnoreCase("OutsiderPassthrough") || args[0].equalsIgnoreCase("Passthrough") || 
    					args[0].equalsIgnoreCase("Pass")) && sender instanceof Player){
    				// Nearest-field scan repeated by most field commands. A cdist of -1 means
    				// nothing has been found, so the first field in the sender's world is taken
    				// outright and later ones only when strictly nearer; on a tie the earlier
    				// index is kept. Fields in other worlds never qualify, so cdist stays -1 when
    				// the sender's world has none. Example: fields 12 and 5 blocks away in the
    				// same world leave closest at the 5-block one.
    				int closest = 0;
    				double cdist = -1;
    				for(int n = 0; n < Field.allFields.size(); n++){
    					if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() && (Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist  || cdist == -1)){
    						closest = n;
    						cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
    					}
    				}
    				if(cdist != -1){
    					// Permission is decided by PermissionsHandler.canChangeOutsiderEntrance; a
    					// refusal sends nothing from this branch.
    					if(PermissionsHandler.canChangeOutsiderEntrance(((Player)sender), Field.allFields.get(closest))){
    		    			Field.allFields.get(closest).allowOutsiderPassthrough = !(Field.allFields.get(closest).allowOutsiderPassthrough);
    		    			if(Field.allFields.get(closest).allowOutsiderPassthrough) {((Player)sender).sendMessage(prefix + Text.Line.FIELD_PASSTHROUGH_ENABLED);	} 
    		    				else {((Player)sender).sendMessage(prefix + Text.Line.FIELD_PASSTHROUGH_DISABLED);}	
    					}
    				} else 
    				{
    					((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
    				}
    				return true;
    			}
    			
    			// Help command
        		if (args[0].equalsIgnoreCase("help")){
            		if(sender instanceof ConsoleCommandSender){ ((ConsoleCommandSender)sender).sendMessage(prefix + commandListConsole); };
            		if(sender instanceof Player){((Player)sender).sendMessage(prefix + commandListUser); };
            		return true;
        		}
        		
        		// Fuel command
        		if ((args[0].equalsIgnoreCase("burnTime") || args[0].equalsIgnoreCase("power"))){
        			
        			// Only players get a reply; from the console this branch sends nothing and
        			// still returns true below.
        			if(sender instanceof Player){
            			Player plr = (Player)sender;
            			
            			if(plr.getItemInHand() == null){
            				plr.sendMessage(prefix + Text.Line.BURNTIME_NOT_IN_HAND);
            				return true;
            			}
            			
            			// Collect all the data about the item in the players hand.
            			if(!plr.getItemInHand().getType().name().equalsIgnoreCase(Material.AIR.name)){
            				int itemID = plr.getItemInHand().getTypeId();
                			float ammount = plr.getItemInHand().getAmount();
                			
                			// Starts from powerPerItem and is overridden by each customPowerItems
                			// entry whose ItemID matches, so when there are duplicates the last
                			// entry wins.
                			double power = powerPerItem;
    						
                	        for (LinkedHashMap<String, Integer> item : Main.customPowerItems) {	
                	        	
                	            if(item.get("ItemID") == itemID){
                	            	power = item.get("Power");
                	            }
                	        }
                			
                			// Checked after the power lookup, so an item on the unlimited list
                			// gets BURNTIME_UNLIMITED whatever power it was assigned.
                			if(onUnlimitedList(itemID)){
                    			plr.sendMessage(prefix + Text.Line.BURNTIME_UNLIMITED);
                    			return true;
                			}
                			
                			// Inserts power and power * 3.5 into the message; a power of 10 gives
                			// 10 and 35.0.
                			plr.sendMessage(prefix + Text.insertVariable(Text.insertVariable(Text.Line.BURNTIME_CALCULATED, power), (power*3.5)));
                			// Per-stack figure: power * 3.5 * amount / 60, rounded to two decimals
                			// by scaling by 100, applying Math.round and dividing by 100. A power
                			// of 10 with 64 items gives 2240 / 60 = 37.333…, shown as 37.33.
                			plr.sendMessage(prefix + Text.insertVariable(Text.Line.BURNTIME_STACK_CALCULATED, Math.round((power*3.5)*ammount/60.00 * 100.00) / 100.00));
                			return true;
            			} else
            			{
            				plr.sendMessage(prefix + Text.Line.BURNTIME_NOT_IN_HAND);
            			}
            		}
        			
        			return true;
        		}

        		// Set home command
        		if ((args[0].equalsIgnoreCase("setHome") || args[0].equalsIgnoreCase("homeset") || args[0].equalsIgnoreCase("addHome")) && sender instanceof Player){
        			((Player)sender).sendMessage(prefix + Text.Line.HOMES_SET_INCORRECT);
            		// With one argument no home name is given, so the player is only told how to
            		// use the command; the two-argument form sets the home.
            		return true;
        		}
        		
        		// Delete home command
        		if ((args[0].equalsIgnoreCase("delHome") || args[0].equalsIgnoreCase("deleteHome") || args[0].equalsIgnoreCase("homeDelete") || 
        				args[0].equalsIgnoreCase("forgetHome") || args[0].equalsIgnoreCase("forget") || args[0].equalsIgnoreCase("removehome") || 
        				args[0].equalsIgnoreCase("remhome")) && sender instanceof Player){

        			((Player)sender).sendMessage(prefix + Text.Line.HOMES_DELETE_INCORRECT);
            		// As with setHome, only the two-argument form performs the deletion.
            		return true;
        		}
        		
        		// Goto Home command
				if (args[0].equalsIgnoreCase("home") && sender instanceof Player) {
					// A null result is split by numberOfHomesOwned: a count of 0 gives
					// HOMES_TELEPORT_NONE, and any other count gives HOMES_TELEPORT_INCORRECT,
					// which asks the player to name a home.
					Home home = HomeHandler.hasOnlyOneHome((Player)sender);
					if (home == null) {
						if(HomeHandler.numberOfHomesOwned((Player)sender) == 0){
							((Player)sender).sendMessage(prefix + Text.Line.HOMES_TELEPORT_NONE);	
						} else {
							((Player)sender).sendMessage(prefix + Text.Line.HOMES_TELEPORT_INCORRECT);
						}
					} else {
								home.teleportHere((Player)sender);
					}
					return true;
				}
				
        		// List Home command
        		if ((args[0].equalsIgnoreCase("homeList") || args[0].equalsIgnoreCase("listhomes") || 
        			 args[0].equalsIgnoreCase("listhome") || args[0].equalsIgnoreCase("homes")) && sender instanceof Player){
        			
        			((Player)sender).sendMessage(prefix + Text.Line.HOMES_LIST + " " + HomeHandler.listHomes((Player)sender));
            		return true;
        		}				
				
        		// Display boundaries command
    			if ((args[0].equalsIgnoreCase("displayBoundaries") || args[0].equalsIgnoreCase("display") || 
        				args[0].equalsIgnoreCase("show")) && sender instanceof Player){
        			int closest = 0;
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() &&
        						(Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist  || cdist == -1)){
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			if(cdist != -1){
        				// Only names in the field's playersAllowedInside list may show the
        				// boundary; op or whitelist status does not count here, unlike in the add
        				// and remove commands.
        				if(Field.allFields.get(closest).playersAllowedInside.contains(((Player)sender).getName())){	
        					Field.allFields.get(closest).showField();
        					((Player)sender).sendMessage(prefix + Text.Line.FIELD_SHOW_BOUNDARIES);
        				} else {
        					((Player)sender).sendMessage(prefix + Text.Line.PERMISSIONS_SHOW_BOUNDARIES);
        				}
        			} else {
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        			}
            		return true;
        		}
    			
        		// Display full boundaries command
    			else if ((args[0].equalsIgnoreCase("displayFullBoundaries") || args[0].equalsIgnoreCase("displayFull") ||
    					args[0].equalsIgnoreCase("showfull") || args[0].equalsIgnoreCase("displayAllBoundaries") ||
    					args[0].equalsIgnoreCase("displayAll") || args[0].equalsIgnoreCase("showAll")) && sender instanceof Player){
    				
					// Uses the same nearest-field scan. Here PermissionsHandler.canDisplayAll
					// decides, and a refusal sends no message from this branch.
					int closest = 0;
					double cdist = -1;
					for(int n = 0; n < Field.allFields.size(); n++){
						if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() &&
       						(Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist || cdist == -1)){
							
       						closest = n;
       						cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
       					}
					}
					if(cdist != -1){
						if(PermissionsHandler.canDisplayAll(Field.allFields.get(closest), (Player)sender)){
							Field.allFields.get(closest).showFullField();
							((Player)sender).sendMessage(prefix + Text.Line.FIELD_SHOW_FULL_BOUNDARIES);
						}
					} else {
						((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
					}
					return true;
    			}
    			
        		// Stop displaying command
        		else if ((args[0].equalsIgnoreCase("undisplayBoundaries") || args[0].equalsIgnoreCase("undisplay") ||
        				args[0].equalsIgnoreCase("unshow") || args[0].equalsIgnoreCase("stop")) && sender instanceof Player){
        			
        			// Uses the same nearest-field scan. Stopping the display requires membership
        			// of playersAllowedInside, just as displayBoundaries does.
        			int closest = 0;
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() &&
        						(Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist || cdist == -1)){
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			if(cdist != -1){
        				if(Field.allFields.get(closest).playersAllowedInside.contains(((Player)sender).getName())){
        					Field.allFields.get(closest).unShowField();
        					((Player)sender).sendMessage(prefix + Text.Line.DISPLAYING_STOPPED);
        				} else {
        					((Player)sender).sendMessage(prefix + Text.Line.PERMISSIONS_UNSHOW_BOUNDARIES);
        				}
        			} else {
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        			}
        			return true;
        		}
        		
        		// Get information about the field
        		else if (args[0].equalsIgnoreCase("info") && sender instanceof Player){
        			int closest = 0;
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() &&
        						(Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist || cdist == -1)){
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			// Fills the FIELD_INFO placeholders in order: the distance truncated to whole
        			// blocks, member 0 as owner, passthrough as yes or no, the colour data or -1
        			// for plain glass, and then the other members. The four colour insertions
        			// alternate white and gray.
        			if(cdist != -1){
        				String others = "";
        				// Lists every member after index 0, each with a leading space and a
        				// trailing comma: members [O, A, B] give " A, B,".
        				for(int k = 0; k < Field.allFields.get(closest).playersAllowedInside.size()-1; k++){
        					others = others + " " + Field.allFields.get(closest).playersAllowedInside.get(k+1) + ",";
        				}
        				// others still holds the original "" literal when the loop added nothing,
        				// so this reference comparison is true exactly for a field whose only
        				// member is its owner.
        				if(others == ""){
        					others = " "+ Text.Line.NONE;
        				}
        				
            			((Player)sender).sendMessage(prefix + Text.insertColour(Text.insertColour(Text.insertColour(Text.insertColour(
            						Text.insertVariable(Text.insertVariable(Text.insertVariable(Text.insertVariable(Text.insertVariable(
            						Text.Line.FIELD_INFO, (int)cdist), Field.allFields.get(closest).playersAllowedInside.get(0)), 
            						(Field.allFields.get(closest).allowOutsiderPassthrough) ? Text.Line.YES.toString() : Text.Line.NO.toString()), 
            						(Field.allFields.get(closest).fieldMaterial == Material.GLASS) ? "-1" : Field.allFields.get(closest).fieldMaterialData + ""), 
            						others), ChatColor.WHITE), ChatColor.GRAY), ChatColor.WHITE), ChatColor.GRAY));	
        			} else 
        			{
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        			}
        			return true;
        		}		
        			
        		// Display console stats
        		else if((args[0].equalsIgnoreCase("consoleStats") || args[0].equalsIgnoreCase("stats") || args[0].equalsIgnoreCase("showStats")) &&  sender instanceof ConsoleCommandSender){
        			// Console-only toggle of the shared PerformanceTracker.showStats flag; each
        			// call flips it.
        			PerformanceTracker.showStats = !PerformanceTracker.showStats;
        			((ConsoleCommandSender)sender).sendMessage(prefix + Text.Line.TOGGLE_STATS_DISPLAY);
        			return true;
        		}					

        		// Reload plugin command
				else if(args[0].equalsIgnoreCase("reload")){
					// A player needs canReloadPlugin and gets no confirmation from this branch
					// either way; the console always reloads and is told RELOAD_COMPLETE.
					if(sender instanceof Player){
						if(PermissionsHandler.canReloadPlugin((Player)sender)){
							onReload();
						}
						return true;
					} else if(sender instanceof ConsoleCommandSender){
						onReload();
						((ConsoleCommandSender)sender).sendMessage(prefix + Text.Line.RELOAD_COMPLETE);
					}
					return true;
				}
					
				// Change field colour
				else if ((args[0].equalsIgnoreCase("setfieldColour") || args[0].equalsIgnoreCase("setfieldColor") || 
						args[0].equalsIgnoreCase("setfieldColour") || args[0].equalsIgnoreCase("setfieldColor") ||
						args[0].equalsIgnoreCase("setColor") || args[0].equalsIgnoreCase("setColour") ||
						args[0].equalsIgnoreCase("Color") || args[0].equalsIgnoreCase("Colour")
							) && sender instanceof Player){
					
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_M1);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_0);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_1);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_2);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_3);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_4);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_5);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_6);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_7);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_8);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_9);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_10);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_11);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_12);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_13);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_14);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_15);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_M2);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_M3);
					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_SPECIFICATION_M4);
					return true;
				} 
    			
				else if (args[0].equalsIgnoreCase("add") && sender instanceof Player){
					((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_SPECIFY_ADD_USER, ChatColor.WHITE), ChatColor.GRAY)));
					return true;   						
				}
				
				else if (args[0].equalsIgnoreCase("whitelistadd")){
					if(sender instanceof Player){
						((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_SPECIFY_ADD_WHITELIST_USER, ChatColor.WHITE), ChatColor.GRAY)));
					}
					if(sender instanceof ConsoleCommandSender){
						((ConsoleCommandSender)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_SPECIFY_ADD_WHITELIST_USER, ChatColor.WHITE), ChatColor.GRAY)));
					}
					return true;   						
					
				}
				else if (args[0].equalsIgnoreCase("whitelistremove")){
					if(sender instanceof Player){
						((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_SPECIFY_REMOVE_WHITELIST_USER, ChatColor.WHITE), ChatColor.GRAY)));
					}
					if(sender instanceof ConsoleCommandSender){
						((ConsoleCommandSender)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_SPECIFY_REMOVE_WHITELIST_USER, ChatColor.WHITE), ChatColor.GRAY)));
					}
					return true;   						
					
				}				
				
				else if (args[0].equalsIgnoreCase("whitelist")){
						// Builds " A, B," and then copies every character except the last,
						// dropping the trailing comma to give " A, B". An empty whitelist leaves
						// the "" literal untouched, which the reference test below detects.
						String whitelisted = "";
						for(int i = 0; i < whitelist.size(); i++){
							whitelisted = whitelisted + " " + whitelist.get(i) + ",";
						}
						if(whitelisted != "")
						{
							String tmp = whitelisted;
							whitelisted = "";
							for(int i = 0; i < tmp.length()-1; i++)
							{
								whitelisted = whitelisted + tmp.toCharArray()[i];
							}
						} else
						{
							whitelisted = " None";
						}
						if(sender instanceof Player){((Player)sender).sendMessage(prefix + Text.Line.WHITELISTED_PLAYERS + whitelisted);}
						if(sender instanceof ConsoleCommandSender){((ConsoleCommandSender)sender).sendMessage(prefix + Text.Line.WHITELISTED_PLAYERS + whitelisted);}
					   return true;
				} 
				else if (args[0].equalsIgnoreCase("remove") && sender instanceof Player){
						((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_REMOVE_PLAYER, ChatColor.WHITE), ChatColor.GRAY)));
						return true;
				}
    		}
    		
        	// ############ USER ADDITION/REMOVAL ############
        	// If user specified and one more argument specified...
        	else if (args.length == 2)
        	{
        		// Players need op, Fields.whitelisted or Fields.*; being on the whitelist alone is
        		// not enough, and the console is not checked. Names are stored as typed and
        		// matched case-sensitively, so the same name in different case can be added twice.
        		if (args[0].equalsIgnoreCase("whitelistadd")){
        			if(sender instanceof Player){
        				if(!((Player)sender).isOp() && (!((Player)sender).hasPermission("Fields.whitelisted") && !((Player)sender).hasPermission("Fields.*"))){
        					
							((Player)sender).sendMessage(prefix + Text.Line.PERMISSIONS_WHITELIST_ADD);
        				} else if (!whitelist.contains(args[1])){
    						whitelist.add(args[1]);
    						((Player)sender).sendMessage(prefix + Text.insertVariable(Text.Line.PLAYER_WHITELIST_ADDED, args[1]));
    						// The notification only reaches an online player whose display name
    						// matches, ignoring case; see nameToPlayer.
    						Player toMessage = nameToPlayer(args[1]);
    						if(toMessage != null){
    							toMessage.sendMessage(prefix + Text.Line.YOU_WHITELIST_ADDED);
    						}
						} else 
						{
							((Player)sender).sendMessage(prefix + Text.insertVariable(Text.Line.ALREADY_ADDED, args[1]));
						}
        			}
        			if(sender instanceof ConsoleCommandSender){
        				if (!whitelist.contains(args[1])){
    						whitelist.add(args[1]);
    						((ConsoleCommandSender)sender).sendMessage(prefix +	Text.insertVariable(Text.Line.PLAYER_WHITELIST_ADDED, args[1]));
    						Player toMessage = nameToPlayer(args[1]);
    						if(toMessage != null){
    							toMessage.sendMessage(prefix + Text.Line.YOU_WHITELIST_ADDED);
    						}
						} else 
						{
							((ConsoleCommandSender)sender).sendMessage(prefix + Text.insertVariable(Text.Line.ALREADY_ADDED, args[1]));
						}
        			}
        			return true;
        		}
					
        		// Addhome
        		if ((args[0].equalsIgnoreCase("setHome") || args[0].equalsIgnoreCase("homeSet") || args[0].equalsIgnoreCase("addHome")) && sender instanceof Player){
        			String homeName = args[1];
        			// An existing home of this name is forgotten before the limit check, so the home
        			// is moved rather than added twice.
        			if(HomeHandler.checkHomeExists((Player)sender, homeName)){
        				HomeHandler.delHome((Player)sender, homeName);
        			}
					
        			if(!HomeHandler.canHaveAnotherHome((Player)sender) && !PermissionsHandler.canBypassHomeLimit((Player)sender)){
        				((Player)sender).sendMessage(prefix + Text.Line.MAX_HOMES_SET);
        				return true;
        			}
        			
        			// When addHome returns false, nothing is sent from this branch.
        			if(HomeHandler.addHome((Player)sender, homeName)){
        				((Player)sender).sendMessage(prefix + Text.Line.NEW_HOME_SET);
        			}
        			return true;
        		}			
					
        		// Delete home
        		if ((args[0].equalsIgnoreCase("delHome") || args[0].equalsIgnoreCase("deleteHome") || args[0].equalsIgnoreCase("homeDelete") || 
        				args[0].equalsIgnoreCase("forgetHome") || args[0].equalsIgnoreCase("forget")) && sender instanceof Player){
        			
        			String homeName = args[1];
        			// Deletion and any messages are left to HomeHandler.deleteHome; this branch
        			// sends nothing itself.
        			HomeHandler.deleteHome((Player)sender, homeName);
            		return true;
        		}
        		
        		// Goto Homes			
        		if (args[0].equalsIgnoreCase("home") && sender instanceof Player){

        			String homeName = args[1];
        			
        			// Checked first so that an unknown name lists the player's homes instead of
        			// teleporting.
        			if(HomeHandler.checkHomeExists((Player)sender, homeName)){
        				Home home = HomeHandler.findHome((Player)sender, homeName);
        				home.teleportHere((Player)sender);
        			} else 
        			{
        				((Player)sender).sendMessage(prefix + Text.insertVariable(Text.Line.HOMES_NOT_FOUND, homeName));
        				((Player)sender).sendMessage(prefix + Text.Line.HOMES_LIST + " " + HomeHandler.listHomes((Player)sender));
        			}
            		return true;
        		}
        		
        		// Removing user from whitelist
					
        		if (args[0].equalsIgnoreCase("whitelistremove"))
        		{
        			// Uses the same permission rule as whitelistadd. remove(Object) drops the
        			// first entry that matches in exact case.
        			if(sender instanceof Player){
        				if(!((Player)sender).isOp() && (!((Player)sender).hasPermission("Fields.whitelisted") && !((Player)sender).hasPermission("Fields.*"))){
        					
							((Player)sender).sendMessage(prefix + Text.Line.PERMISSIONS_WHITELIST_REMOVE);
        				} else if (whitelist.contains(args[1])){
    						whitelist.remove(args[1]);
    						((Player)sender).sendMessage(prefix +(Text.insertColour(Text.insertVariable(Text.Line.PLAYER_REMOVED, args[1]), ChatColor.GRAY)));
    						Player toMessage = nameToPlayer(args[1]);
    						if(toMessage != null){
    							toMessage.sendMessage(prefix + Text.Line.YOU_WHITELIST_REMOVED);
    						}
						} else 
						{
							((Player)sender).sendMessage(prefix +(Text.insertColour(Text.insertVariable(Text.Line.PLAYER_NOT_FOUND, args[1]), ChatColor.GRAY)));
						}
        			}
        			if(sender instanceof ConsoleCommandSender){
        				if (whitelist.contains(args[1])){
    						whitelist.remove(args[1]);
    						((ConsoleCommandSender)sender).sendMessage(prefix + (Text.insertColour(Text.insertVariable(Text.Line.PLAYER_REMOVED, args[1]), ChatColor.GRAY)));
    						Player toMessage = nameToPlayer(args[1]);
    						if(toMessage != null){
    							toMessage.sendMessage(prefix + Text.Line.YOU_WHITELIST_REMOVED);
    						}
						} else 
						{
							((ConsoleCommandSender)sender).sendMessage(prefix + (Text.insertColour(Text.insertVariable(Text.Line.PLAYER_NOT_FOUND, args[1]), ChatColor.GRAY)));
						}
        			}
        			return true;
        		}
    			// Add player to field
					
        		if (args[0].equalsIgnoreCase("add") && sender instanceof Player)
        		{
        			
        			// Find the closest field
        			int closest = 0;
        			// Uses the same nearest-field scan as the one-argument commands.
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() && (Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist || cdist == -1)){
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			// After a field is found, the sender is allowed if their name equals member 0
        			// ignoring case, if they are whitelisted or op, or if they have
        			// Fields.whitelisted or Fields.*; otherwise the owner's name is reported back.
        			if(cdist == -1){
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        			} 
        			else if(!Field.allFields.get(closest).playersAllowedInside.get(0).equalsIgnoreCase(((Player)sender).getName()) && (!whitelist.contains(((Player)sender).getName()) && (!((Player)sender).isOp() && !((Player)sender).hasPermission("Fields.whitelisted") && !((Player)sender).hasPermission("Fields.*")))){
        				((Player)sender).sendMessage(prefix + Text.insertColour(Text.insertColour(Text.insertColour(Text.insertVariable(Text.Line.ERROR_UNABLE_TO_ADD_NOT_OWNER, Field.allFields.get(closest).playersAllowedInside.get(0)), ChatColor.WHITE),ChatColor.GRAY), ChatColor.GRAY));
        			}
        			else if(!Field.allFields.get(closest).playersAllowedInside.contains(args[1])){
        					// Stores the name as typed; because contains is case-sensitive, an
        					// existing member typed in different case is added again.
        					Field.allFields.get(closest).playersAllowedInside.add(args[1]);
        					((Player)sender).sendMessage(prefix + Text.insertVariable(Text.Line.PLAYER_ADDED, args[1]));
        					Player toMessage = nameToPlayer(args[1]);
        					if(toMessage != null){
        						toMessage.sendMessage(prefix + (Text.insertColour(Text.insertVariable(Text.Line.YOU_ADDED, ((Player)sender).getDisplayName()), ChatColor.GRAY)));
        					}
        			} else 
        				{
        					((Player)sender).sendMessage(prefix +Text.insertVariable(Text.Line.ALREADY_ADDED, args[1]));
        				}    	
        			return true;
        		}
    			
    			// Remove player from field
        		if (args[0].equalsIgnoreCase("remove")&& sender instanceof Player)
        		{
        			
        			// Find the closest field
        			int closest = 0;
        			// Uses the same nearest-field scan and the same permission rule as add.
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() && (Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist  || cdist == -1)){
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			if(cdist == -1){
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        			} 
        			else if(!Field.allFields.get(closest).playersAllowedInside.get(0).equalsIgnoreCase(((Player)sender).getName()) && (!whitelist.contains(((Player)sender).getName()) && (!((Player)sender).isOp() && !((Player)sender).hasPermission("Fields.whitelisted") && !((Player)sender).hasPermission("Fields.*")))){
        				((Player)sender).sendMessage(prefix + Text.insertColour(Text.insertColour(Text.insertColour(Text.insertVariable(Text.Line.ERROR_UNABLE_TO_REMOVE_NOT_OWNER, Field.allFields.get(closest).playersAllowedInside.get(0)), ChatColor.WHITE),ChatColor.GRAY), ChatColor.GRAY));	
        			} else 
        			if(Field.allFields.get(closest).playersAllowedInside.get(0).equalsIgnoreCase(args[1]))
        			{
        				((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertColour(Text.Line.ERROR_REMOVE_ORIGINAL_OWNER, ChatColor.WHITE), ChatColor.GRAY)));	
        			} else {
        					// The owner at index 0 was already refused above, so this only removes
        					// other members; remove(Object) takes the first exact-case match.
        					if(Field.allFields.get(closest).playersAllowedInside.contains(args[1])){
        						Field.allFields.get(closest).playersAllowedInside.remove(args[1]);
        						((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertVariable(Text.Line.PLAYER_REMOVED, args[1]), ChatColor.GRAY)));
        						Player toMessage = nameToPlayer(args[1]);
        						if(toMessage != null){
        							toMessage.sendMessage(prefix + (Text.insertVariable(Text.insertColour(Text.Line.YOU_REMOVED, ChatColor.GRAY), ((Player)sender).getDisplayName())));	
        								// An online removed player is passed to
        								// PlayerMovementTracker.resetToLastLocation with just this
        								// field, so the reset concerns only the field they lost
        								// access to; an offline player is skipped.
        								ArrayList<Field> fields = new ArrayList<Field>();
    									fields.add(Field.allFields.get(closest));
        								PlayerMovementTracker.resetToLastLocation(toMessage, fields );
        						}
        							
        					} else 
        					{
        						((Player)sender).sendMessage(prefix + (Text.insertColour(Text.insertVariable(Text.Line.PLAYER_NOT_FOUND, args[1]), ChatColor.GRAY)));	
        					}
        				}
        				return true;
        		}
    			
    			// Set field colour
				else if ((args[0].equalsIgnoreCase("setColor") || args[0].equalsIgnoreCase("setColour") || 
						args[0].equalsIgnoreCase("setfieldColour") || args[0].equalsIgnoreCase("setfieldColor") ||
						args[0].equalsIgnoreCase("setfieldColor") || args[0].equalsIgnoreCase("setfieldColor") || 
						args[0].equalsIgnoreCase("setFieldColour") || args[0].equalsIgnoreCase("setFieldColor") ||
						args[0].equalsIgnoreCase("Color") || args[0].equalsIgnoreCase("Colour")
							) && sender instanceof Player){
    				
    				// Checked before any field lookup, so on servers without coloured glass every
    				// colour request, including -1, is refused.
    				if(!VersionHandler.canUseColouredGlass()){
    					 ((Player)sender).sendMessage(prefix + Text.Line.COLOURED_GLASS_DISABLED);
    					return true;
    				}
    				
    				String specified = args[1];
        			int closest = 0;
        			double cdist = -1;
        			for(int n = 0; n < Field.allFields.size(); n++){
        				if(Field.allFields.get(n).getWorld() == ((Player)sender).getWorld() && (Field.allFields.get(n).pos.distance(((Player)sender).getLocation()) < cdist ||
        						cdist == -1)){ 
        					closest = n;
        					cdist = Field.allFields.get(n).pos.distance(((Player)sender).getLocation());
        				}
        			}
        			if(cdist == -1){
        				((Player)sender).sendMessage(prefix + Text.Line.FIELDS_NONEXISTANT);
        				return true;
        			} 
        			// Uses isOwner, so whitelist, op and the permissions that are enough for add
        			// and remove do not allow a colour change.
        			if(!Field.allFields.get(closest).isOwner((Player)sender)){	
        				((Player)sender).sendMessage(prefix + (Text.Line.ERROR_UNABLE_TO_CHANGE_FIELD_COLOUR));
        				return true;
        			}
    				// -1 and its names switch the field back to plain GLASS with data 0.
    				if(specified.equalsIgnoreCase("-1") || specified.equalsIgnoreCase("normal") || specified.equalsIgnoreCase("uncoloured") || specified.equalsIgnoreCase("uncolored")){
    					Field.allFields.get(closest).setFieldColour(Material.GLASS, 0);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_M1);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("0") || specified.equalsIgnoreCase("white")){
    					// Values 0 to 15 and their colour names set STAINED_GLASS with that same
    					// number as data. Every branch then calls showFieldSample, so the owner
    					// sees the result.
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 0);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_0);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("1") || specified.equalsIgnoreCase("Orange")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 1);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_1);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("2") || specified.equalsIgnoreCase("Magenta")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 2);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_2);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("3") || specified.equalsIgnoreCase("Light Blue")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 3);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_3);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("4") || specified.equalsIgnoreCase("Yellow")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 4);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_4);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("5") || specified.equalsIgnoreCase("Lime")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 5);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_5);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("6") || specified.equalsIgnoreCase("Pink")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 6);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_6);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("7") || specified.equalsIgnoreCase("Gray")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 7);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_7);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} 
    				else if(specified.equalsIgnoreCase("8") || specified.equalsIgnoreCase("Light Gray")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 8);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_8);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("9") || specified.equalsIgnoreCase("Cyan")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 9);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_9);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("10") || specified.equalsIgnoreCase("Purple")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 10);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_10);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("11") || specified.equalsIgnoreCase("Blue")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 11);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_11);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("12") || specified.equalsIgnoreCase("Brown")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 12);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_12);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("13") || specified.equalsIgnoreCase("Green")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 13);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_13);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("14") || specified.equalsIgnoreCase("Red")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 14);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_14);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("15") || specified.equalsIgnoreCase("Black")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, 15);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_15);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("-2") || specified.equalsIgnoreCase("static")){
    					// -2, -3 and -4 also use STAINED_GLASS but with negative data;
    					// onBlockBreak treats any data of -2 or below as matching whatever glass
    					// data it finds.
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, -2);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_M2);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("-3") || specified.equalsIgnoreCase("rainbow")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, -3);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_M3);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				}
    				else if(specified.equalsIgnoreCase("-4") || specified.equalsIgnoreCase("animated") || 
    						specified.equalsIgnoreCase("animatedrainbow") || specified.equalsIgnoreCase("arainbow")){
    					Field.allFields.get(closest).setFieldColour(Material.STAINED_GLASS, -4);
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_CHANGE_M4);
    					Field.allFields.get(closest).showFieldSample();
    					return true;
    				} else
    				{
    					// Ask the player to try again.
    					((Player)sender).sendMessage(prefix + Text.Line.COLOUR_NOT_RECOGNISED);
    					return true;
    				}
				}
			}
		}
			// Reached by every unmatched combination; both sender types get the same message.
			if(sender instanceof Player){
				((Player)sender).sendMessage(prefix + Text.Line.COMMAND_NOT_RECOGNISED);
			}
			if(sender instanceof ConsoleCommandSender){
				((ConsoleCommandSender)sender).sendMessage(prefix + Text.Line.COMMAND_NOT_RECOGNISED);
			}
			
			return false;
		}

    /**
     * Looks up an online player by display name, ignoring case, scanning every player and keeping
     * the last match; returns null when none matches. Member and whitelist lists hold typed names,
     * so a player whose display name differs from the typed name is not found and not notified.
     */
    private Player nameToPlayer(String toFind) {
    	Player found = null;
		Collection<? extends Player> players = CompatabilityHandler.getPlayers();
		for (Iterator<? extends Player> iterator = players.iterator(); iterator
				.hasNext();) {
			Player consideredPlayer = iterator.next();
			if(consideredPlayer.getDisplayName().equalsIgnoreCase(toFind)){
				found = consideredPlayer;
			}
		}
		return found;
	}

	/**
	 * Appends the new field to Field.allFields and returns the last element, which is the field
	 * just added.
	 */
	public Field createField(int x, int y, int z, World world, String player){
		Field.allFields.add(new Field(x, y, z, world, player));
		return Field.allFields.get(Field.allFields.size()-1);
	}

	/**
	 * Removes field i after undoing its changes to the world. Its enemy blockers are set to air,
	 * its hologram is deleted, and its water blockers are turned to air as they are removed from
	 * the end backwards; fieldClean then repeats the clean-up for every field, not only this one.
	 * Returns at once on an empty list.
	 */
	public void removeField(int i){
		if(Field.allFields.size() == 0){
			return;
		}
		// The blocks are turned to air but the list entries stay; fieldClean below empties the
		// lists.
		for(int k = 0; k < Field.allFields.get(i).enemyPlayerBlockers.size(); k++){
			Field.allFields.get(i).enemyPlayerBlockers.get(k).getLocation().getBlock().setTypeId(Material.AIR.id);
		}
		
		// Remove the hologram
		if(useHolographicDisplays){
			if(Field.allFields.get(i).hologram != null){
				Field.allFields.get(i).hologram.delete();
				Field.allFields.get(i).hologram = null;
			}
		}
		
        // Indices 0..n-1 are consumed from the end. With three water blockers, the entries at 2, 1
        // and 0 are cleared in turn, and each array's second block, the block the flow was headed
        // into, is set to air.
        ArrayList<Integer> getRid = new ArrayList<Integer>();
        for(int w = 0; w < Field.allFields.get(i).waterBlockers.size(); w++){
        	getRid.add(w);
        }
        while(getRid.size() != 0){
        	Field.allFields.get(i).waterBlockers.get(getRid.get(getRid.size()-1))[1].setTypeId(Material.AIR.id);
        	Field.allFields.get(i).waterBlockers.remove(Field.allFields.get(i).waterBlockers.get(getRid.get(getRid.size()-1)));
        	getRid.remove(getRid.size()-1);
        }
        // Clears the blockers and holograms of every field and sets endbuilds to true; the next
        // line sets it back.
        fieldClean();
        endbuilds = false;
    	// Copying the last field into slot i and then removing slot i keeps the other fields in
    	// their original order: [A, B, C] with i = 0 becomes [C, B, C], then [B, C]. With i as the
    	// last index, the set changes nothing.
    	Field.allFields.set(i, Field.allFields.get(Field.allFields.size()-1));
    	Field.allFields.remove(i);
    }

	/**
	 * Runs for every block interaction. For a chest or trapped chest it cancels the event when any
	 * field protecting the spot refuses canOpenChest, and one field's refusal is not undone by
	 * another. The null checks cover interactions without a clicked block.
	 */
	@EventHandler
	public void onChestOpen(PlayerInteractEvent event){
        if(event == null){return;}
        if(event.getClickedBlock() == null){return;}
        if(event.getClickedBlock().getLocation() == null){return;}
		Location clickedLocation = event.getClickedBlock().getLocation();

		if(clickedLocation.getBlock().getTypeId() == Material.CHEST.id || clickedLocation.getBlock().getTypeId() == Material.TRAPPED_CHEST.id){
    		for(int n = 0; n < Field.allFields.size(); n++){
				if(Field.allFields.get(n).protectedByField(clickedLocation)
						&& !PermissionsHandler.canOpenChest(event.getPlayer(), Field.allFields.get(n))){
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Runs on every inventory close, not only for field chests, and calls isPowered on each field
	 * without using the returned value.
	 */
	@EventHandler
	public void onChestClose(InventoryCloseEvent event){
		for(int i = 0; i < Field.allFields.size(); i++){
			Field field = Field.allFields.get(i);
			field.isPowered();
		}
	}

    /**
     * An outsider is anyone not among the field's members, not whitelisted, not op and without
     * Fields.whitelisted or Fields.*. For an outsider in a protected area, a block within radius -
     * 2 of the centre is refused with DESTROY_DENIED. Farther out, breaking the field's own glass
     * is refused with a shock, while any other block sets allow to true. allow keeps whichever
     * field matched last, and every break, allowed or not, schedules a construction check.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event)
    {
    	
    	boolean allow = true;
    	for(int n = 0; n < Field.allFields.size(); n++){
    		if(Field.allFields.get(n).getWorld() == event.getBlock().getWorld() && Field.allFields.get(n).protectedByField(event.getBlock().getLocation())
    				&& ((!Field.allFields.get(n).playersAllowedInside.contains(event.getPlayer().getName())) && (!whitelist.contains(event.getPlayer().getName())) 
    						&& (!event.getPlayer().isOp() && !event.getPlayer().hasPermission("Fields.whitelisted") && !event.getPlayer().hasPermission("Fields.*")))){
    			if(Field.allFields.get(n).pos.distance(event.getBlock().getLocation()) > (Field.allFields.get(n).radius - 2)){
    				// A shell block counts as field material when its material matches and either
    				// its data equals the field's data, the field's data is -2 or lower, or the
    				// field uses plain GLASS.
    				if(CompatabilityHandler.compareMaterials(event.getBlock(), Field.allFields.get(n).fieldMaterial) && 
    						(event.getBlock().getData() == Field.allFields.get(n).fieldMaterialData || Field.allFields.get(n).fieldMaterialData <= -2 ||
    						Material.GLASS == Field.allFields.get(n).fieldMaterial)){	

    					Location playerPlace = event.getPlayer().getLocation();
    					// Vector from the player to the centre. Inside radius - 1 the player is
    					// pushed towards the centre, otherwise away from it. Dividing by the
    					// vector's length scales the push to 1.3 whatever the distance; for
    					// example, a 4-block vector is multiplied by 0.325.
    					Vector playerToField = Field.allFields.get(n).pos.toVector().subtract(playerPlace.toVector());
    					if(event.getPlayer().getLocation().distance(Field.allFields.get(n).pos) < Field.allFields.get(n).radius-1)
    					{
    							event.getPlayer().setVelocity(playerToField.multiply(1.3 / playerToField.length()));
    					} else {
    						event.getPlayer().setVelocity(playerToField.multiply(-1.3 / playerToField.length()));
    					}	
    				
    					event.getPlayer().sendMessage(prefix + Text.Line.VIOLENT_SHOCK);
    					// 2 health points, which is one heart.
    					event.getPlayer().damage(2D);
    					allow = false;
    				} else 
    				{
    					allow = true;
    				}
    			} else 
    			{
					allow = false;
					event.getPlayer().sendMessage(prefix + Text.Line.DESTROY_DENIED);
    			}
    		}			
    	}
    	if(allow == false){
    		event.setCancelled(true);
    	} 
    	// Queued one tick later so the check sees the world after the break; during the event the
    	// broken block is still in place.
    	getServer().getScheduler().scheduleSyncDelayedTask(this, new FieldConstructionCheckTask(this), 1L);
    }
	
    
	/**
	 * Stops liquid from entering a field's outer shell. It acts only when the target block is air
	 * or one of the listed plants, lies farther than radius - 2 from a field's centre, and is
	 * inside that field's protected area. The first time a given source-target pair is seen,
	 * assignFieldBlock is called on the target and the pair is stored in waterBlockers;
	 * removeField and fieldClean later set that target to air. Repeat pairs are only cancelled.
	 */
	@EventHandler
	public void onLiquidFlow( BlockFromToEvent event)
	{

		// Timed under the key liquidEvent; no path returns before endTimer, so the start and end
		// calls always pair.
		PerformanceTracker.startTimer("liquidEvent");
		// Used to store the ID of the block being flowed to
		int blockType = event.getToBlock().getTypeId();
		
		// For each field in the game..
		for (int i = 0; i < Field.allFields.size(); i++)
		{
			// If the field is in the same world as the block liquid is flowing from..
			if (Field.allFields.get(i).getWorld() == event.getBlock().getWorld())
			{
				// If the block being flowed to is air or a plant the liquid can wash away..
				if (blockType == Material.AIR.id || blockType == Material.DOUBLE_PLANT.id || blockType == Material.SAPLING.id ||
						blockType == Material.LONG_GRASS.id || blockType == Material.DEAD_BUSH.id || blockType == Material.YELLOW_FLOWER.id ||
						blockType == Material.RED_ROSE.id || blockType == Material.BROWN_MUSHROOM.id || blockType == Material.RED_MUSHROOM.id ||
						blockType == Material.NETHER_WARTS.id) 
				{
					// If the toBlock is further from the field centre than radius - 2
					if (event.getToBlock().getLocation().distance(Field.allFields.get(i).pos) > Field.allFields.get(i).radius - 2)
					{
						// If the toBlock is in one of the fields protected areas
						if (Field.allFields.get(i).protectedByField(event.getToBlock().getLocation()))
						{							
							// The duplicate test compares the x, y and z of both blocks but not
							// their world.
							boolean contains = false;
							for (int y = 0; y < Field.allFields.get(i).waterBlockers.size(); y++)
							{
								Block checker = Field.allFields.get(i).waterBlockers.get(y)[0];
								Block blocker = Field.allFields.get(i).waterBlockers.get(y)[1];
								if( 
										checker.getX() == event.getBlock().getX() && 
										checker.getY() == event.getBlock().getY() && 
										checker.getZ() == event.getBlock().getZ() && 
										blocker.getX() == event.getToBlock().getX() && 
										blocker.getY() == event.getToBlock().getY() && 
										blocker.getZ() == event.getToBlock().getZ()
										)
								{
									contains = true;
								}
							}
							if (!contains)
							{
								Field.allFields.get(i).assignFieldBlock(event.getToBlock());
								
								// Record this anti water flow
								Field.allFields.get(i).waterBlockers.add(new Block[]{event.getBlock(), event.getToBlock()});
								
							}
							// Block flow into the field
							event.setCancelled(true);
						}						
					}
				}
			}			
		}
		PerformanceTracker.endTimer("liquidEvent");
	}
	
    /**
     * Outsiders, as defined in onBlockBreak, may not fill a bucket from any block a field
     * protects. The message is sent once per matching field, so overlapping fields repeat it.
     */
    @EventHandler
    public void onPlayerBucketFill(PlayerBucketFillEvent event)
    {
    	
    	boolean allow = true;
    	for(int n = 0; n < Field.allFields.size(); n++)
    	{
    		if(Field.allFields.get(n).getWorld() == event.getBlockClicked().getWorld() && Field.allFields.get(n).protectedByField(event.getBlockClicked().getLocation())
    				&& ((!Field.allFields.get(n).playersAllowedInside.contains(event.getPlayer().getName())) && (!whitelist.contains(event.getPlayer().getName())) 
    						&& (!event.getPlayer().isOp() && !event.getPlayer().hasPermission("Fields.whitelisted") && !event.getPlayer().hasPermission("Fields.*"))))
    		{
    			allow = false;
				event.getPlayer().sendMessage(prefix + Text.Line.DESTROY_DENIED);
    		}			
    	}
    	if(allow == false){
    		event.setCancelled(true);
    	}
    }

    /**
     * Mirrors onPlayerBucketFill for emptying, using the clicked block's location and
     * BUILD_DENIED.
     */
    @EventHandler
    public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event)
    {
    	
    	boolean allow = true;
    	for(int n = 0; n < Field.allFields.size(); n++)
    	{
    		if(Field.allFields.get(n).getWorld() == event.getBlockClicked().getWorld() && Field.allFields.get(n).protectedByField(event.getBlockClicked().getLocation())
    				&& ((!Field.allFields.get(n).playersAllowedInside.contains(event.getPlayer().getName())) && (!whitelist.contains(event.getPlayer().getName())) 
    						&& (!event.getPlayer().isOp() && !event.getPlayer().hasPermission("Fields.whitelisted") && !event.getPlayer().hasPermission("Fields.*"))))
    		{
    			allow = false;
				event.getPlayer().sendMessage(prefix + Text.Line.BUILD_DENIED);
    		}			
    	}
    	if(allow == false)
    	{
    		event.setCancelled(true);
    	}
    }

    /**
     * Makes two checks for each field in the block's world. Outsiders may not place blocks inside
     * a protected area. While allowUnconventionalFueling is false, nobody, members included, may
     * put a hopper or dropper on the block directly above the field's pos. Only a placement that
     * passes every field goes on to checkPlacement, which may create a new field.
     */
    @EventHandler
	   public void onBlockPlace(BlockPlaceEvent event)
	   {
    	
    	boolean allow = true;
    	for(int n = 0; n < Field.allFields.size(); n++)
    	{    		
    		if(Field.allFields.get(n).getWorld() == event.getBlock().getWorld())
    		{
        		if(Field.allFields.get(n).protectedByField(event.getBlock().getLocation()))
        		{

        			if(!Field.allFields.get(n).playersAllowedInside.contains(event.getPlayer().getName()))
        			{
        				if( !whitelist.contains(event.getPlayer().getName())&& !event.getPlayer().isOp() && 
        					!event.getPlayer().hasPermission("Fields.whitelisted") && !event.getPlayer().hasPermission("Fields.*"))

        				{
        					allow = false;
        					event.getPlayer().sendMessage(prefix + Text.Line.BUILD_DENIED);
        				}
        			}
        		}
        		
        		if(!allowUnconventionalFueling)
    			{
	    			if(CompatabilityHandler.compareMaterials(event.getBlock(), Material.HOPPER) ||
	    					CompatabilityHandler.compareMaterials(event.getBlock(), Material.DROPPER))
	    			{
	    				// Location.equals compares the world and exact coordinates, so only the
	    				// single block above pos is refused.
	    				if(event.getBlock().getLocation().equals(Field.allFields.get(n).pos.clone().add(0, 1, 0)))
	    				{
	    					event.getPlayer().sendMessage(prefix + Text.Line.FEATURE_DISABLED);
	    					allow = false;
	    				}
	    			}
    			}
        		
    		}
    	}
    	if(allow == true)
    	{
    		checkPlacement(event.getBlock(), event.getPlayer());
    	} else
    	{
    		event.setCancelled(true);
    	}
	   }
    
    /**
     * Returns a new Location instead of changing loc; yaw and pitch are not carried over.
     */
    public static Location addLocation(Location loc, double x, double y, double z){
    	return new Location(loc.getWorld(), loc.getX()+x, loc.getY()+y, loc.getZ()+z);
    }
    
    /**
     * Runs for each allowed placement. Placing a configured structure block re-checks each chest
     * beside it on four sides and above (not below), so a chest placed before its structure can
     * still become a field. A chest placed by a player with canCreateField becomes a field only if
     * BuiltCorrectly accepts it and the player is within maxFields.
     */
    public void checkPlacement(Block block, Player player)
    {
    	// A copy, so the offsets below start from the original position even though block is
    	// reassigned.
    	Location loc = addLocation(block.getLocation(), 0, 0, 0);
		if(checkIfValidStructureBlock(block))
		{
			// Each neighbouring chest is checked through its own call, so the chest test below is
			// only for a placed chest.
			Location place = addLocation(loc, 1, 0, 0);
			block = place.getBlock();
			if(CompatabilityHandler.compareMaterials(block, Material.CHEST) || CompatabilityHandler.compareMaterials(block, Material.TRAPPED_CHEST)){
				checkPlacement(block, player);
			}
			place = addLocation(loc, -1, 0, 0);
			block = place.getBlock();
			if(CompatabilityHandler.compareMaterials(block, Material.CHEST) || CompatabilityHandler.compareMaterials(block, Material.TRAPPED_CHEST)){
				checkPlacement(block, player);
			}
			place = addLocation(loc, 0, 0, 1);
			block = place.getBlock();
			if(CompatabilityHandler.compareMaterials(block, Material.CHEST) || CompatabilityHandler.compareMaterials(block, Material.TRAPPED_CHEST)){
				checkPlacement(block, player);
			}
			place = addLocation(loc, 0, 0, -1);
			block = place.getBlock();
			if(CompatabilityHandler.compareMaterials(block, Material.CHEST) || CompatabilityHandler.compareMaterials(block, Material.TRAPPED_CHEST)){
				checkPlacement(block, player);
			}
			place = addLocation(loc, 0, 1, 0);
			block = place.getBlock();
			if(CompatabilityHandler.compareMaterials(block, Material.CHEST) || CompatabilityHandler.compareMaterials(block, Material.TRAPPED_CHEST)){
				checkPlacement(block, player);
			}
		}
    	 else if((block.getTypeId() == Material.CHEST.id || block.getTypeId() == Material.TRAPPED_CHEST.id) && PermissionsHandler.canCreateField(player)){
			// Counts the fields the player owned before this one. With a limit of 2, a player
			// owning 2 is refused a third.
			int numberOfFields = 0;
			for(Field shld: Field.allFields){
				if(shld.isOwner(player)){
					numberOfFields++;
				}
			}
			
			// The field is added before the limit check, so BuiltCorrectly runs, with the new
			// field in the list it receives, even for a player who will then be refused.
			this.createField(block.getX(), block.getY(), block.getZ(), block.getWorld(), player.getName());
			if(Field.allFields.get(Field.allFields.size()-1).BuiltCorrectly(Field.allFields, Field.allFields.size(), player)){
				// A maxFields of -1, or the Fields.exemptFromMaxLimit permission, lifts the limit.
				if(numberOfFields >= this.maxFields && !player.hasPermission("Fields.exemptFromMaxLimit") && this.maxFields != -1){
					player.sendMessage(Main.prefix + Text.insertVariable(Text.Line.CONSTRUCTION_MAXIMUM, numberOfFields));
					// removeField also runs fieldClean, so each refused or failed attempt clears
					// the blockers and holograms of every field.
					this.removeField(Field.allFields.size()-1);
				} else
				{
					player.sendMessage(prefix + Text.Line.CONSTRUCTION_SUCESSFULL);
					// Saves at once rather than waiting for the next FieldSavingTask run.
					FieldSavingTask.saveFields();
				}
			} else
			{
				this.removeField(Field.allFields.size()-1);
			}
		}
    }

	/**
	 * Drops from the explosion's block list every block that any field in the explosion's world
	 * protects, so those blocks survive. checkedN only advances past kept blocks, because remove
	 * shifts the next block into the same index: [p, p, u] removes index 0 twice and then steps
	 * past u.
	 */
	@EventHandler
	   public void onEntityExplode(EntityExplodeEvent event)
	   {
		for(int ll = 0; ll < Field.allFields.size(); ll++){
			int checkedN = 0;
			while(checkedN < event.blockList().size()){
		    	if(Field.allFields.get(ll).getWorld() == event.getEntity().getWorld()){
		    		if(Field.allFields.get(ll).protectedByField(event.blockList().get(checkedN).getLocation())){
		    			event.blockList().remove(checkedN);
		    		} else {
		    			checkedN++;
		    		}
		    	} else {
		    		checkedN++;
		    	}
			}
		}
	   }
	
	/**
	 * updatePlayerInsideList runs first so that the moving player has an entry when
	 * checkUpdatePlayerInsideList looks for them. Both run on every move event and scan all
	 * players and fields.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event){
		
		updatePlayerInsideList(event.getPlayer());
		checkUpdatePlayerInsideList(event.getPlayer());
		
	}
	
	/**
	 * Finds the field now containing currentPlayer, taking the last match in Field.allFields when
	 * fields overlap, and compares it by reference with the stored field. On a change, a member
	 * gets DISPLAY_REMINDER when the field entered or left is under 1800 seconds old, or
	 * COLOUR_REMINDER when under 3600; a field created 20 minutes ago gives the first, 45 minutes
	 * ago the second, and 2 hours ago nothing. Non-members get no message, and the stored pair is
	 * then replaced.
	 */
	private void checkUpdatePlayerInsideList(Player currentPlayer) {

		for(Pair<Player, Field> item : playerFieldInsideList){
			Player plr  = item.getA();
			Field  fld = null;
			// When the new field is null, a change means this stored field is not null, so the
			// leaving branch can read it.
			Field  prev_fld = item.getB();
			
			// If this is the current player being checked..
			if(currentPlayer == plr){
			
				// See if they are within any of the fields 
				for(int ll = 0; ll < Field.allFields.size(); ll++){
					
			    	// If this field is in the players world,
			    	// and the player is protected by this field..
			    	if(Field.allFields.get(ll).getWorld() == plr.getWorld() && 
			    			Field.allFields.get(ll).protectedByField(plr.getLocation()) 
			    			 )
			    	{	
			    		// Save the field for updating the array
			    		fld = Field.allFields.get(ll);
			    	}
				}
			
				// If there has been a change from the other field list
				if(fld != prev_fld){
					
					// If the field is null	
					if(fld == null){
						
			        	// If current player is a member of the last field and the field was created fewer than 30mins ago..
			        	if(prev_fld.isMember(currentPlayer) && 
			        			(Calendar.getInstance().getTimeInMillis() - prev_fld.getTimeCreated().getTimeInMillis()) / 1000 < 1800) 
			    		{

			    			// Display message indicating they can change visibility of field.
			        		currentPlayer.sendMessage(prefix + Text.Line.DISPLAY_REMINDER);
			    		} else
			        	// If current player is a member of the last field and the field was created fewer than 1hour ago..
			        	if(prev_fld.isMember(currentPlayer) && 
			        			(Calendar.getInstance().getTimeInMillis() - prev_fld.getTimeCreated().getTimeInMillis()) / 1000 < 3600)
			    		{

			    			// Display message indicating they can change colour of field.
			        		currentPlayer.sendMessage(prefix + Text.Line.COLOUR_REMINDER);
			    		}
						
					// Otherwise they have entered a field
					} else
								
	        			// If current player is a member of the field and the field was created fewer than 30mins ago..
	        			if(fld.isMember(currentPlayer) && 
	        					(Calendar.getInstance().getTimeInMillis() - fld.getTimeCreated().getTimeInMillis()) / 1000 < 1800) 
	    				{
	    					// Display message indicating they can change visibility of field.
	        				currentPlayer.sendMessage(prefix + Text.Line.DISPLAY_REMINDER);
	    				} else
	    					// If current player is a member of the field and the field was created fewer than 1hr ago..
	    					if(fld.isMember(currentPlayer) && 
	    							(Calendar.getInstance().getTimeInMillis() - fld.getTimeCreated().getTimeInMillis()) / 1000 < 3600)
	    					{
    					
		    					// Display message indicating they can change colour of field.
		    					currentPlayer.sendMessage(prefix + Text.Line.COLOUR_REMINDER);
	    					}
					
					// Save the new property to the list..
					int index = playerFieldInsideList.indexOf(item);
					item = new Pair<Player, Field>(plr, fld);
					// ArrayList.set is not a structural change, so replacing the pair while the
					// enhanced for loop walks the list does not throw
					// ConcurrentModificationException; reassigning item only changes the local
					// variable.
					playerFieldInsideList.set(index, item);
				}
				
			}
			
		}
		
	}

	/**
	 * Rebuilt when the number of online players differs from the list size, or the moving player
	 * is not in it. Known players keep their stored field, and new ones start with null.
	 */
	private void updatePlayerInsideList(Player currentPlayer) {
		
		// If the new players list isn't the same size as the old one, or lacks this player, update it
		if(playerFieldInsideList.size() != CompatabilityHandler.getPlayers().size() ||
				playerFieldInsideList.stream().noneMatch(item -> item.getA() == currentPlayer)){
			
			// Create a new list
			ArrayList<Pair<Player, Field>> newInsideList = new ArrayList<Pair<Player, Field>>();
			
			// Loop through each player..
			for (Iterator<? extends Player> iterator = CompatabilityHandler.getPlayers().iterator(); iterator.hasNext();) {
				// getStoredField still reads the old list here, because the new list is assigned
				// only after the loop.
				Player player = iterator.next();
				// Add a new pair with them and their stored field..
				Pair<Player, Field> item = new Pair<Player, Field>(player, getStoredField(player));
				newInsideList.add(item);
			}
			// Set the old player list to the new list.
			this.playerFieldInsideList = newInsideList;
		}
	}

	/**
	 * Matches players by reference. Returns null both for an unknown player and for one stored as
	 * outside every field.
	 */
	private Field getStoredField(Player player) {

		// Loop though the stored list of players and fields players are in..
		for(Pair<Player, Field> item : playerFieldInsideList){
			
			// Get the stored player
			Player storedPlayer = item.getA();
			
			// If it is the same player..
			if(storedPlayer == player){
				return item.getB(); // Return the stored field we've found.
			}
		}
		return null; // We've not found a field for them.
	}

	/**
	 * Turns back a projectile that hits a field block. For the first field whose
	 * protectedByFieldBlocks covers the hit block, a new arrow is spawned one block out from the
	 * impact point along the direction from the field's getX, getY, getZ point, at half the old
	 * speed with spread 4. The original projectile is removed, so any projectile type comes back
	 * as an arrow. Example: a field point of (0, 64, 0) and an impact at (5, 64, 0) give direction
	 * (1, 0, 0) and a new arrow at (6, 64, 0) moving in +x.
	 */
	@EventHandler
	public void onProjectileHit(ProjectileHitEvent event)
	{
		Block block = event.getHitBlock();
		Location entityLocation = event.getEntity().getLocation();
		if(block != null)
		{
			if(!event.getEntity().isDead())
			{
				for(Field field : Field.allFields){
					if(field.protectedByFieldBlocks(block.getLocation())){
						System.out.println("Boing.");
						Vector newDirection = new Vector(entityLocation.getX() - field.getX(),
								entityLocation.getY() - field.getY(),
								entityLocation.getZ() - field.getZ()).normalize();					
						
						// Location.add changes entityLocation in place, so the spawn point is the
						// impact point plus the unit direction.
						entityLocation.getWorld().spawnArrow(entityLocation.add(newDirection), newDirection,
								(float)(event.getEntity().getVelocity().length()/2), 4);
						event.getEntity().remove();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * For each field in the piston's world, the piston's data value selects which neighbour to
	 * check: 1 with the block above, 0 below, 2 at -z, 5 at +x, 3 at +z and 4 at -x. The push is
	 * cancelled when that block, or any block in the push list, lies in a protected area farther
	 * than radius - 2 from the centre. Once cancelled, it stays cancelled for later fields.
	 */
	@EventHandler
	public void onPistonPush(BlockPistonExtendEvent event)
	{
		for(int ll = 0; ll < Field.allFields.size(); ll++){
	    	if(Field.allFields.get(ll).getWorld() == event.getBlock().getWorld()){

	    		Location locInQuestion = event.getBlock().getLocation().add(0, 1, 0);
	    		
	    		if((event.getBlock().getData() == 1) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}
	    		
	    		locInQuestion = event.getBlock().getLocation().add(0, -1, 0);
	    		if((event.getBlock().getData() == 0) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}			
	    		
	    		locInQuestion = event.getBlock().getLocation().add(0, 0, -1);
	    		if((event.getBlock().getData() == 2) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}		
	    		
	    		locInQuestion = event.getBlock().getLocation().add(1, 0, 0);
	    		if((event.getBlock().getData() == 5) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}		

	    		locInQuestion = event.getBlock().getLocation().add(0, 0, 1);
	    		if((event.getBlock().getData() == 3) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}			
	    		
	    		locInQuestion = event.getBlock().getLocation().add(-1, 0, 0);
	    		if((event.getBlock().getData() == 4) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}			
	    		
	    		int checkedN = 0;
	    		// event.getBlocks() does not change during the loop, so the != test ends it after
	    		// every listed block.
	    		while(checkedN != event.getBlocks().size()){
	    			
	    			locInQuestion = event.getBlocks().get(checkedN).getLocation();
		    		if(Field.allFields.get(ll).protectedByField(locInQuestion) && 
		    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
		    			
		    			event.setCancelled(true);
		    		}		
	    			
	    			checkedN++;
	    		}
	    	}
		}
	}
	
	/**
	 * Checks the block two away from the piston in the event's direction, where a pulled block
	 * would come from, and cancels the pull when that block is in a field's outer shell (protected
	 * and farther than radius - 2). In Bukkit coordinates NORTH is -z and EAST is +x.
	 */
	@EventHandler
	public void onPistonPull(BlockPistonRetractEvent event)
	{
		for(int ll = 0; ll < Field.allFields.size(); ll++){
	    	if(Field.allFields.get(ll).getWorld() == event.getBlock().getWorld()){
	    		
	    		Location locInQuestion = event.getBlock().getLocation().add(0, 2, 0);
	    		if((event.getDirection() == BlockFace.UP) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}
	    		
	    		locInQuestion = event.getBlock().getLocation().add(0, -2, 0);
	    		if((event.getDirection() == BlockFace.DOWN) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}	
	    		
	    		locInQuestion = event.getBlock().getLocation().add(0, 0, -2);
	    		if((event.getDirection() == BlockFace.NORTH) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}	
	    		
	    		locInQuestion = event.getBlock().getLocation().add(2, 0, 0);
	    		if((event.getDirection() == BlockFace.EAST) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}	
	    		
	    		locInQuestion = event.getBlock().getLocation().add(0, 0, 2);
	    		if((event.getDirection() == BlockFace.SOUTH) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}	
	    		
	    		locInQuestion = event.getBlock().getLocation().add(-2, 0, 0);
	    		if((event.getDirection() == BlockFace.WEST) && 
	    				Field.allFields.get(ll).protectedByField(locInQuestion) && 
	    				(locInQuestion.distance(Field.allFields.get(ll).pos) > (Field.allFields.get(ll).radius - 2))){
	    			
	    			event.setCancelled(true);
	    		}
	    	}
		}
	}

	public File getPluginDataFolder()
	{
		return getDataFolder();
	}
	
	/**
	 * Loads config.yml from the data folder, first copying the bundled copy in when none exists.
	 * When ConfigVersion in the server copy is lower than in the bundled defaults, the current
	 * file is saved as config.old, overwritten with the bundled file and reloaded, and this method
	 * is called again. After the copy the versions match, so the repeat call goes on to
	 * loadFromConfig. Settings in the replaced file survive only in config.old.
	 */
	private void YamlValues() {
		configFile = new File(getDataFolder(), "config.yml");
		config = new YamlConfiguration();
		if (!configFile.exists())
		{
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}

		try
		{
			config.load(configFile);
			System.out.println("Library config version: " + getConfig().getInt("ConfigVersion"));
			System.out.println("Located config version: " + getConfig().getDefaults().getInt("ConfigVersion"));
		}
		catch (Exception e)
		{
			// A failed load falls back to the server's copy, whose missing keys take the defaults.
			getServer().getConsoleSender().sendMessage(prefix + e.getMessage());
			config = getConfig();
		}
		
		
		// getConfig() is JavaPlugin's copy of the data-folder file, with the bundled config.yml as
		// its defaults; a file at version 3 with a bundled version 4 triggers the replacement.
		if(getConfig().getInt("ConfigVersion") < getConfig().getDefaults().getInt("ConfigVersion")){
			getServer().getLogger().warning(Text.Line.CONFIG_OUT_OF_DATE.toString());
			try
			{
				copyFile(configFile, new File(getDataFolder(), "config.old"));
			}
			catch (IOException e)
			{
				getServer().getConsoleSender().sendMessage(e.getMessage());
			}
			copy(getResource("config.yml"), configFile);
			reloadConfig();
			YamlValues();
		} else
		{
			loadFromConfig(config);
		}
		
	}
	
    /**
     * Copies sourceFile over destFile with a single channel transfer of the source's size; the
     * FileOutputStream truncates any previous contents. Each channel and stream is closed in the
     * finally block only if it was opened, so a failure opening the destination still closes the
     * source.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
        	destFile.createNewFile();
        }

        FileInputStream sourceStream = null;
        FileOutputStream destinationStream = null;
        FileChannel source = null;
        FileChannel destination = null;

        try {
        	sourceStream = new FileInputStream(sourceFile);
        	destinationStream = new FileOutputStream(destFile);
            source = sourceStream.getChannel();
            destination = destinationStream.getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
            if(sourceStream != null){
            	sourceStream.close();
            }
            if(destinationStream != null){
            	destinationStream.close();
            }
        }
    }

	/**
	 * Copies config values into static fields and into other classes' settings. The list casts are
	 * unchecked, so a list of the wrong shape is only detected when its elements are read later,
	 * for example in the burnTime command or in checkIfValidStructureBlock.
	 */
	private void loadFromConfig(FileConfiguration conf){
		MovementTask.setEnemyPlayerBlockerRadius(conf.getInt("Blocking radius"));
		structureRadius = (List<LinkedHashMap<String, Integer>>) conf.getList("Structure materials and radius");
		maxFields = conf.getInt("Max fields per player");
		allowCustomColours = conf.getBoolean("Allow custom field colours");
		int defaultColour = conf.getInt("Default field colour");
		
		// Chooses plain GLASS when the colour is -1 or the server lacks coloured glass.
		// defaultFieldColour keeps the configured number either way, so 14 on a server without
		// coloured glass is still stored as 14.
		defaultFieldMaterial = (defaultColour != -1 && VersionHandler.canUseColouredGlass()) ? 
								Material.STAINED_GLASS : Material.GLASS;
		defaultFieldColour = defaultColour;
		MaterialBlockHandler.setReplaceableList(conf.getList("Blocks that can be replaced by glass"));
		powerfullBlocks = (List<Integer>) conf.getList("Blocks that provide unlimited power");
		powerPerItem = conf.getInt("Default power per item");
		performanceMode = conf.getBoolean("Performance Mode");
		customPowerItems = (List<LinkedHashMap<String, Integer>>) conf.getList("Power provided by each item");
		allowUnconventionalFueling = conf.getBoolean("Allow unconventional fueling");
		FieldSavingTask.saveFrequency = conf.getInt("Time between storages");
		FieldSavingTask.printSaveMessageToConsole = conf.getBoolean("Display messages to console");
		allowOutsiderSettingChange = conf.getBoolean("Allow player to change their outsider setting");
		defaultBlockOutsidersSetting = conf.getBoolean("Default outsider blocking setting");
		checkForHolographicDisplays = conf.getBoolean("HolographicDisplays integration");
		HomeHandler.MAX_HOME_NUMBER = conf.getInt("Max homes per player");
	}
	
	/**
	 * Streams in to file in 1024-byte chunks until read returns -1. Both streams are closed by
	 * try-with-resources. Any exception is printed and swallowed, so callers carry on and a later
	 * load reports the problem.
	 */
	private void copy(InputStream in, File file) {
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * Rebuilds Field.allFields from the first line of
     * plugins/ProtectionFields/ProtectionFields_Fieldlist.dat, a path relative to the working
     * directory rather than getDataFolder. A line containing '!' is read as '!'-separated entries;
     * otherwise a line containing '#' is read in the older '#'-separated form, and an empty file
     * loads nothing. Fields that fail BuiltCorrectly are gathered and removed after the loop
     * without removeField, so nothing in the world is cleared. When the file is missing, the
     * directory and an empty file are created.
     */
    public void StorageFile()
    {
    	File pathfile = new File("plugins/ProtectionFields/ProtectionFields_Fieldlist.dat");
    	if(pathfile.exists())
    	{
    		String contents = "Nothing to see here!";
    		try (BufferedReader reader = new BufferedReader(new FileReader("plugins/ProtectionFields/ProtectionFields_Fieldlist.dat"))) {
				contents = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		if(contents != null){
    			
    			String[] entries = contents.split("!");
    			String[] legacyEntries = contents.split("#");
    			
    			ArrayList<Field> fieldsToRemove = new ArrayList<Field>();
    			
    			if(StringUtils.countMatches(contents, "!") > 0)
    			{
    				getServer().getConsoleSender().sendMessage(prefix + Text.Line.USING_V2_LOADER);
    				
	    			// Each entry holds x, y, z, the world name, a long passed to the Field
	    			// constructor, a material id, the colour data and a passthrough boolean,
	    			// followed by members from index 8. Entries whose world is not loaded are
	    			// skipped with a warning.
	    			int memberN = 8;
	    			for(int index = 0; index < entries.length; index++)
		    		{
		    			// A malformed number throws out of this method and out of pluginLoad, so
		    			// the fields-loaded message is not logged.
		    			String[] data = entries[index].split(","); 
		    			
		    			if(getServer().getWorld(data[3]) != null)
		    			{
		    				Field.allFields.add(new Field(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]), 
		    										getServer().getWorld(data[3]), data[7], Long.parseLong(data[4])));
		    				// Entries in missing worlds are skipped, so use the field just added rather than the entry index
		    				Field loadedField = Field.allFields.get(Field.allFields.size()-1);
		    				loadedField.setFieldColour(MaterialBlockHandler.idToFieldMaterial(Integer.parseInt(data[5])),
		    						Integer.parseInt(data[6]));
	    					loadedField.allowOutsiderPassthrough = Boolean.parseBoolean(data[7]);
	    					
	    					// The list is refilled from index 8 onward, so the first saved member
	    					// becomes index 0, the entry the commands treat as owner.
	    					loadedField.playersAllowedInside.clear();
	    					for(int additional = 0; additional < data.length - memberN; additional++){
	    						loadedField.playersAllowedInside.add(data[memberN + additional]);
	    					
	    					}
	    					
			    			if(!loadedField.BuiltCorrectly(Field.allFields, Field.allFields.size(), null))
			    			{
			    				fieldsToRemove.add(loadedField);
			    				getServer().getLogger().warning(Text.Line.SAVED_FIELD_DISSAPEARED.toString());
			    			}
		    			} else
		    			{
		    				getServer().getLogger().warning(Text.Line.SAVED_FIELD_DISSAPEARED.toString());		       			
		    			}
		    		}				
    			} else
    			if(StringUtils.countMatches(contents, "#") > 0)
    			{
    				getServer().getConsoleSender().sendMessage(prefix + Text.Line.USING_LEGACY_LOADER);

    			
	    			for(int index = 0; index < legacyEntries.length; index++)
		    		{
		    			// Older layout: x, y, z, world and owner, then members from index 5; a
		    			// 7-item entry adds data[5] and data[6]. Fields are looked up by entry
		    			// index, which relies on Field.allFields being empty when loading starts,
		    			// as onReload ensures.
		    			String[] data = legacyEntries[index].split(","); 

	    				Field.allFields.add(new Field(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]), getServer().getWorld(data[3]), data[4]));
	    					for(int additional = 1; additional < data.length - 4; additional++){
	    							Field.allFields.get(index).playersAllowedInside.add(data[4 + additional]);
	    					}
			    			if(!Field.allFields.get(index).BuiltCorrectly(Field.allFields, Field.allFields.size(), null))
			    			{
			    				fieldsToRemove.add(Field.allFields.get(index));
			    				getServer().getLogger().warning(Text.Line.SAVED_FIELD_DISSAPEARED.toString());
			 	      		}
		    		}
    			}
    			
	    		// Removed only after both loops, so the index-based lookups in the older loader
	    		// stay aligned, and BuiltCorrectly for later entries runs while earlier entries
	    		// are still listed.
	    		for(Field field : fieldsToRemove){
	    			Field.allFields.remove(field);
	    		}
    		}
		} else 
		{
			try {
				new File("plugins/ProtectionFields").mkdirs();
				pathfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
    }
    
	/**
	 * Returns null when no loaded world has that name.
	 */
	public World stringToWorld(String worldName){
		return getServer().getWorld(worldName);
	}
	
	/**
	 * Linear scan that continues after a match; an empty list returns false.
	 */
	public static boolean onUnlimitedList(int id){
		boolean found = false;
    	for(int l = 0; l < Main.powerfullBlocks.size(); l++){
    		if(id == Main.powerfullBlocks.get(l)){
    			found = true;
    		}
    	}
		return found;
	}
	
	/**
	 * Turns every recorded enemy blocker, water-blocker target and entity blocker of every field
	 * to air, empties those lists, and deletes holograms when integration is on. endbuilds is set
	 * to true here and left true; removeField sets it back to false after calling this method.
	 */
	public void fieldClean(){
		endbuilds = true;
		
		for(int sc = 0; sc < Field.allFields.size(); sc++){
									
			// Clear enemy blockers
			while(Field.allFields.get(sc).enemyPlayerBlockers.size() != 0)
			{
		          // Always takes index 0 until the list is empty, so entries can be removed while
		          // looping without index bookkeeping.
		          Field.allFields.get(sc).enemyPlayerBlockers.get(0).getLocation().getBlock().setTypeId(Material.AIR.id);
		          Field.allFields.get(sc).enemyPlayerBlockers.remove(0);
			}
			// Clear water blockers
	        while(Field.allFields.get(sc).waterBlockers.size() != 0)
	        {
	        	Block[] materialsUsedToBlock = Field.allFields.get(sc).waterBlockers.get(0);
	        	materialsUsedToBlock[1].getLocation().getBlock().setTypeId(Material.AIR.id);
	        	Field.allFields.get(sc).waterBlockers.remove(0);
	        }
	        
			// Remove the hologram
			if(useHolographicDisplays){
				if(Field.allFields.get(sc).hologram != null){
					Field.allFields.get(sc).hologram.delete();
					Field.allFields.get(sc).hologram = null;
				}
			}
			
			// Clear entity blockers
			for(Iterator<Pair<Block, Long>> iterator = Field.allFields.get(sc).entityBlockers.iterator(); iterator.hasNext();){
				Pair<Block, Long> blocker = iterator.next();
				CompatabilityHandler.setMaterial(blocker.getA().getLocation().getBlock(), Material.AIR);
				iterator.remove();
			}
		}
	}

	/**
	 * Returns true when the block matches the material of any 'BlockID' in structureRadius,
	 * compared through blockTypeIsTheSame; an empty list gives false.
	 */
	public static boolean checkIfValidStructureBlock(Block block)
	{

        for (LinkedHashMap<String, Integer> item : Main.structureRadius) {	

            if(blockTypeIsTheSame(MaterialBlockHandler.idToFieldMaterial(item.get("BlockID")), block)){
            	return true;
            }
        }
		
		return false;
	}

	/**
	 * Returns the Radius of the first structureRadius entry whose BlockID equals the block's
	 * numeric type id, or 1 when none does; an entry with Radius 10 gives 10 for a block of its
	 * id.
	 */
	public static int getBlockRadius(Block blockID)
	{
		
        for (LinkedHashMap<String, Integer> item : Main.structureRadius) {	

            if(item.get("BlockID") == blockID.getTypeId()){
            	return item.get("Radius");
            }
        }
        return 1;
	}

	/**
	 * Returns the nearest field in the player's world, or null when there is none. The stored
	 * distance is truncated to an int, so a later field replaces the current one only when it is
	 * nearer than that whole number: after a field at 5.8 blocks (stored as 5), one at 5.2 does
	 * not replace it, but one at 4.9 does.
	 */
	public static Field closestFieldToPlayer(Player player) {
		Field closestField = null;
		int distance = Integer.MAX_VALUE;
		if(Field.allFields.size() >= 1){
			for(int i = 0; i < Field.allFields.size(); i++){
				if(player.getWorld() == Field.allFields.get(i).getWorld() && Field.allFields.get(i).pos.distance(player.getLocation()) < distance){
					distance = (int) Field.allFields.get(i).pos.distance(player.getLocation());
					closestField = Field.allFields.get(i);
				}
			}
			return closestField;
		} else {
			return closestField;
		}
	}

	/**
	 * A configured GLOWING_REDSTONE_ORE is compared as REDSTONE_ORE before matching.
	 */
	public static boolean blockTypeIsTheSame(MaterialBlockHandler.Material specifiedType, Block using){
		specifiedType = (specifiedType == Material.GLOWING_REDSTONE_ORE) ? Material.REDSTONE_ORE : specifiedType;
		return CompatabilityHandler.compareMaterials(using, specifiedType);
	}
	
	/**
	 * Compares the material of using with that of specifiedType through CompatabilityHandler.
	 */
	public static boolean blockTypeIsTheSame(Block specifiedType, Block using){
		return CompatabilityHandler.compareMaterials(using, specifiedType);
	}	

}
