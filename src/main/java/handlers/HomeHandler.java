/*
 * Keeps every player home in a static in-memory list, which is filled from and written back to
 * playerHomes.dat in the plugin data folder. initalise must run first, because it sets the plugin
 * reference and the file that load, save and stringToWorld use. Adding, deleting and replacing
 * homes change only the list, and nothing reaches disk until save is called. Lookups match owners
 * by player name and home names ignoring case, and MAX_HOME_NUMBER caps how many homes each player
 * may own.
 */
package handlers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.World;
import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Home;
import lanberio.shieldprotect.Main;
import lanberio.shieldprotect.Text;

public class HomeHandler {
	
	/**
	 * The default of 0 makes canHaveAnotherHome false for every player until another value is
	 * assigned, because 0 >= 0 and 0 is not -1.
	 */
	public static int MAX_HOME_NUMBER = 0;
	/**
	 * Shared by every lookup. load replaces its contents wholesale, and save writes nothing but
	 * this list.
	 */
	private static ArrayList<Home> homeList = new ArrayList<Home>();
	private static File homeStorage;
	private static Main mainInstance;
	
	public static void initalise(Main plugin) {
		mainInstance = plugin;
		homeStorage = new File(mainInstance.getPluginDataFolder(), "playerHomes.dat");
		// Loads straight away so the list reflects the file before any lookup runs.
		load();
	}
	
	public static World stringToWorld(String worldName) {
		return mainInstance.stringToWorld(worldName);
	}
	
	public static void load() {
		// An empty file is created on first run, so the read below finds no homes instead of
		// failing.
		if (!homeStorage.exists()) {
			try {
				homeStorage.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Cleared before reading, so calling load again replaces the homes instead of duplicating
		// them.
		homeList.clear();
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(homeStorage));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String textLine;
		String contents = "";
		if (reader != null) {
			try {
				while ((textLine = reader.readLine()) != null) {
					// Line breaks are dropped while joining, so only ';' separates the records.
					contents += textLine;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		// Homes are stored one after another, separated by ';'
		String[] homeArray = contents.split(";");
		for (String textHome : homeArray) {
			// Empty pieces, such as an empty file or the space between two adjacent ';', are
			// skipped.
			if (!textHome.isEmpty()) {
				homeList.add(new Home(textHome));
			}
		}
	}
	
	public static void save() {
		String fileContents="";
		
		for (Home home : homeList) {
			String textHome = home.toString();
			if (textHome.isEmpty()) {
				// If any home serialises to an empty string, the whole save is abandoned and the
				// file keeps its previous contents.
				return;
			}
			fileContents += textHome;
		}
		// Drop the trailing separator
		if (!fileContents.isEmpty()) {
			fileContents = fileContents.substring(0, fileContents.length()-1);
		}
		
		BufferedWriter writer = null;
		
		try {
			// FileWriter truncates the file, so each save rewrites all homes.
			writer = new BufferedWriter(new FileWriter(homeStorage));
			writer.write(fileContents);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attaches the new home to the field nearest the player, and the player must be a member of
	 * that field. This method does not check the home count or whether the name is already taken.
	 */
	public static boolean addHome(Player player, String homeName) {
		Field closestField = Main.closestFieldToPlayer(player);
		if (closestField == null) {
			player.sendMessage(Main.prefix + Text.Line.FIELDS_NONEXISTANT);
			return false;
		}
		
		if (!closestField.isMember(player)) {
			player.sendMessage(Main.prefix + Text.Line.PF_SETHOME_DENIED);
			return false;
		}
		
		Home toAdd = new Home(homeName, player, closestField);
		homeList.add(toAdd);
		return true;
	}
	
	public static boolean delHome(Player player, String homeName) {
		// On a miss the player is told the name was not found and is shown the names of their
		// homes.
		Home toDel = findHome(player, homeName);
		if (toDel == null) {
			player.sendMessage(Main.prefix + Text.insertVariable(Text.Line.HOMES_NOT_FOUND, homeName));
			player.sendMessage(Main.prefix + Text.Line.HOMES_LIST + " " + listHomes(player));
			return false;
		}
		homeList.remove(toDel);
		player.sendMessage(Main.prefix + Text.insertVariable(Text.Line.HOMES_DELETED, homeName));
		return true;
	}
	
	public static boolean deleteHome(Player player, String homeName) {	
		return HomeHandler.delHome(player, homeName);
	}
	
	/**
	 * If several homes share the same owner and name ignoring case, the last one in list order is
	 * returned.
	 */
	public static Home findHome (Player player, String homeName) {
		/** LOCATED HOME CAN BE NULL **/
		Home found = null;
		for (Home home : homeList) {
			if (home.getOwner().equalsIgnoreCase(player.getName())) {
				if (home.getHomeName().equalsIgnoreCase(homeName)) {
					found = home;
				}
			}
		}
		return found;
	}
	
	/**
	 * Returns the first home in list order that the player owns.
	 */
	private static Home findAnyHome (Player player) {
		/** LOCATED HOME CAN BE NULL **/
		for (Home home : homeList) {
			if (home.getOwner().equalsIgnoreCase(player.getName())) {
				return home;
			}
		}
		return null;
	}
	
	private static ArrayList<Home> findAllHomes(Player player) {
		/** FOUND HOMES WILL NOT BE NULL **/
		ArrayList<Home> homes = new ArrayList<Home>();
		for (Home home : homeList) {
			if (home.getOwner().equalsIgnoreCase(player.getName())) {
				homes.add(home);
			}
		}
		return homes;
	}
	
	public static boolean checkHomeExists(Player player, String homeName) {
		if (findHome(player, homeName) != null) {
			return true;
		}
		return false;
	}
	
	public static int numberOfHomesOwned(Player player) {
		int found = 0;
		for (Home home : homeList) {
			if (home.getOwner().equalsIgnoreCase(player.getName())) {
				found++;
			}
		}
		return found;
	}
	
	/**
	 * Example: with MAX_HOME_NUMBER at 3, a player owning 3 homes gets false and a player owning 2
	 * gets true.
	 */
	public static boolean canHaveAnotherHome(Player player) {
		// A limit of -1 means unlimited homes
		if ((numberOfHomesOwned(player) >= MAX_HOME_NUMBER) && MAX_HOME_NUMBER != -1) {
			return false;
		} else {
			return true;
		}
	}

	public static Home hasOnlyOneHome(Player player) {
		/** Returns the player's only home, or null if the player has no homes or more than one **/
		if (numberOfHomesOwned(player) == 1) {
			return findAnyHome(player);
		}
		return null;
	}
	
	/**
	 * Deletes the home and re-adds it under the same name at the field nearest the player. If
	 * addHome then fails, the old home stays deleted.
	 */
	public static void replaceHome(Player player, String oldHome) {
		delHome(player, oldHome);
		addHome(player, oldHome);
	}
	
	/**
	 * Joins the names with ", " and trims the final separator, so homes named home and base give
	 * "home, base". A player with no homes gets an empty string.
	 */
	public static String listHomes(Player player) {
		/** FOUND HOMES WILL NOT BE NULL **/
		String homeListString = "";
		ArrayList<Home> allHomes = findAllHomes(player);
		for (Home home : allHomes) {
			homeListString += home.getHomeName() + ", ";
		}
		if (!homeListString.equals("")) {
			homeListString = homeListString.substring(0, homeListString.length() - 2);	
		}
		return homeListString;
	}

}
