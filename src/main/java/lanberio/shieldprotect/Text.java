/*
 * Holds every player and console message of the plugin as enum constants whose text can be changed
 * while running, lets a language file override that text, and fills placeholders in it.
 * setupLanguage either writes a file of defaults built by exportLanguage or reads overrides from
 * it through loadLanguage, which calls setString on matching constants. The Line constants are
 * shared state, so an override affects every later caller. The insertVariable and insertColour
 * helpers each replace only the first remaining %var% or %col%, so a template with several
 * placeholders is filled by chaining calls from left to right.
 */
package lanberio.shieldprotect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;

import org.bukkit.ChatColor;

public class Text {

	/**
	 * Each constant's current text is both the message and the key that loadLanguage matches file
	 * entries against, so the match is on text and not on the constant's name.
	 */
	public static enum Line {
		COLOURED_GLASS_DISABLED("Coloured glass is only availible on Minecraft Versions 1.7+"),

		/*
		 * User Notification Texts
		 */

		FIELDS("Fields"), SAVEING_FIELDS(
				"Saving fields. Save occurs roughly every %var% minutes. Through the config.yml you can edit the time between saves and even hide these messages."), PROTECTION_FIELDS(
				"ProtectionFields"), FIELDS_LOADED("%var% field(s) loaded."), HOLOGRAPH_PLUGIN_DETECTED(
				"HolographicDisplays plugin detected. Enabling floating text."), HOLOGRAPH_PLUGIN_UNDETECTED(
				"HolographicDisplays plugin not detected. Consider getting it at http://dev.bukkit.org/bukkit-plugins/holographic-displays/ to enable floating text."), HOLOGRAPH_PLUGIN_DISABLED(
				"HolographicDisplays plugin integration is disabled."), FEATURE_DISABLED(
				"The owner has disabled this feature in the plugin config."), RELOAD_COMPLETE(
				"Reload complete."), PERMISSIONS_RELOAD(
				"Only people with Fields.* or OPs may reload this plugin."),

		PERMISSIONS_SHOW_BOUNDARIES(
				"Only this field's members and owner are allowed to see the field boundaries"), PERMISSIONS_SHOW_FULL_BOUNDARIES(
				"You require permission: - Fields.canDisplayAll to display your entire field. Try using /pf display instead."), PERMISSIONS_ALLOW_INSIDE(
				"Only members are allowed to change whether outsiders are allowed inside"),
		FIELD_PASSTHROUGH_ENABLED(
				"Allowing outsiders to pass through your field is now enabled. Outsiders can not build, destroy or open chests."),
		FIELD_PASSTHROUGH_DISABLED(
				"Outsiders are no longer allowed to pass through your field. Outsiders can not build, destroy or open chests."),
		FIELDS_NONEXISTANT("No Current Fields in this world"),
		BURNTIME_UNLIMITED(
				"This item in your hand has unlimited burn power. It will burn forever."),
		BURNTIME_CALCULATED(
				"This item in your hand has a burn power of %var%. It will burn for roughly %var% minuets."),
		BURNTIME_STACK_CALCULATED("The whole stack will burn for roughly %var% hours."),
		BURNTIME_NOT_IN_HAND("You must hold an item in your hand to check it's burn time."),
		FIELD_SHOW_BOUNDARIES(
				"Displaying field boundaries for 60 seconds. Use /pf undisplay to stop the display early."),
		FIELD_SHOW_FULL_BOUNDARIES(
				"Displaying entire field boundary for 60 seconds. Use /pf undisplay to stop the display early."),
		/**
		 * FIELD_INFO holds five %var% and four %col% that are filled by chained calls in reading
		 * order; for example, insertVariable(FIELD_INFO, 12) yields "Distance: 12%col% Owner:
		 * %var%..." and the next call fills the next slot.
		 */
		DISPLAYING_STOPPED("Displaying stopped."), PERMISSIONS_UNSHOW_BOUNDARIES(
				"Only members are allowed to undisplay the field boundaries"), FIELD_INFO(
				"Distance: %var%%col% Owner: %var%%col% Outsiders allowed in? %var%%col% Current colour: %var%%col% Access:%var%"),
		/*
		 * Shared Texts
		 */
		YES("Yes"), NO("No"), NONE("None"),

		TOGGLE_STATS_DISPLAY("Displaying stats to console has been toggled."),
		COLOUR_SPECIFICATION(
				"You must specify a colour number or colour name. Listing colour numbers and names."), COLOUR_SPECIFICATION_M4(
				"-4 is animated rainbow glass effect"), COLOUR_SPECIFICATION_M3(
				"-3 is rainbow glass effect"), COLOUR_SPECIFICATION_M2(
				"-2 is animated static glass effect"), COLOUR_SPECIFICATION_M1(
				"-1 is normal uncoloured glass"), COLOUR_SPECIFICATION_0(
				"0 is White Stained Glass"), COLOUR_SPECIFICATION_1(
				"1 is Orange Stained Glass"), COLOUR_SPECIFICATION_2(
				"2 is Magenta Stained Glass"), COLOUR_SPECIFICATION_3(
				"3 is Light Blue Stained Glass"), COLOUR_SPECIFICATION_4(
				"4 is Yellow Stained Glass"), COLOUR_SPECIFICATION_5(
				"5 is Lime Stained Glass"), COLOUR_SPECIFICATION_6(
				"6 is Pink Stained Glass"), COLOUR_SPECIFICATION_7(
				"7 is Gray Stained Glass"), COLOUR_SPECIFICATION_8(
				"8 is Light Gray Stained Glass"), COLOUR_SPECIFICATION_9(
				"9 is Cyan Stained Glass"), COLOUR_SPECIFICATION_10(
				"10 is Purple Stained Glass"), COLOUR_SPECIFICATION_11(
				"11 is Blue Stained Glass"), COLOUR_SPECIFICATION_12(
				"12 is Brown Stained Glass"), COLOUR_SPECIFICATION_13(
				"13 is Green Stained Glass"), COLOUR_SPECIFICATION_14(
				"14 is Red Stained Glass"), COLOUR_SPECIFICATION_15(
				"15 is Black Stained Glass"),

		ERROR_SPECIFY_ADD_USER(
				"Unable to add player, you need to %col%specify a user%col% to add."), 
		ERROR_SPECIFY_ADD_WHITELIST_USER(
				"You need to %col%specify a user%col% to add."),
		ERROR_SPECIFY_REMOVE_USER(
				"Unable to add player, you need to %col%specify a user%col% to remove."), ERROR_SPECIFY_REMOVE_WHITELIST_USER(
				"You need to %col%specify a user%col% to remove."), WHITELISTED_PLAYERS(
				"Whitelisted Players:"), NO_FUEL("No fuel"),
		FIELDS_OVERLAPPING(
				"Your Field %col%overlaps%col% someone else's, this is not allowed."),
		ERROR_REMOVE_PLAYER(
				"Unable to remove player, you need to %col%specify a user%col% to remove."), PLAYER_WHITELIST_ADDED(
				"Player '%var%' added to the whitelist!"), PLAYER_REMOVED(
				"Player '%var%%col%' removed!"), YOU_WHITELIST_ADDED(
				"You were added to the whitelist!"), YOU_WHITELIST_REMOVED(
				"You were removed from the whitelist!"), ALREADY_ADDED(
				"Player '%var%' already added"), PERMISSIONS_WHITELIST_ADD(
				"You don't have permission to add to the whitelist"), PERMISSIONS_WHITELIST_REMOVE(
				"You don't have permission to remove from the whitelist"), PLAYER_NOT_FOUND(
				"Didn't find player '%var%%col%'"), PLAYER_ADDED(
				"Player '%var%' added!"), YOU_ADDED(
				"You were added to %var%%col%'s protection field."),
		ERROR_UNABLE_TO_ADD_NOT_OWNER(
				"Unable to add player, you are %col%not the creator%col% of %var%%col%'s Field."), ERROR_UNABLE_TO_REMOVE_NOT_OWNER(
				"Unable to remove player, you are %col%not the creator%col% of %var%%col%'s Field."), ERROR_REMOVE_ORIGINAL_OWNER(
				"Removing the %col%original owner%col% is not allowed"), YOU_REMOVED(
				"You were removed from %var%%col%'s protection field."),
		ERROR_UNABLE_TO_CHANGE_FIELD_COLOUR(
				"Only the owner is allowed to change their Field colour."), COLOUR_CHANGE_M4(
				"Field colour changed to Animated Rainbow glass effect"), COLOUR_CHANGE_M3(
				"Field colour changed to Rainbow Glass effect"), COLOUR_CHANGE_M2(
				"Field colour changed to Animated Static Glass effect"), COLOUR_CHANGE_M1(
				"Field colour changed to Normal Uncoloured Glass"), COLOUR_CHANGE_0(
				"Field colour changed to White Stained Glass"), COLOUR_CHANGE_1(
				"Field colour changed to Orange Stained Glass"), COLOUR_CHANGE_2(
				"Field colour changed to Magenta Stained Glass"), COLOUR_CHANGE_3(
				"Field colour changed to Light Blue Stained Glass"), COLOUR_CHANGE_4(
				"Field colour changed to Yellow Stained Glass"), COLOUR_CHANGE_5(
				"Field colour changed to Lime Stained Glass"), COLOUR_CHANGE_6(
				"Field colour changed to Pink Stained Glass"), COLOUR_CHANGE_7(
				"Field colour changed to Gray Stained Glass"), COLOUR_CHANGE_8(
				"Field colour changed to Light Gray Stained Glass"), COLOUR_CHANGE_9(
				"Field colour changed to Cyan Stained Glass"), COLOUR_CHANGE_10(
				"Field colour changed to Purple Stained Glass"), COLOUR_CHANGE_11(
				"Field colour changed to Blue Stained Glass"), COLOUR_CHANGE_12(
				"Field colour changed to Brown Stained Glass"), COLOUR_CHANGE_13(
				"Field colour changed to Green Stained Glass"), COLOUR_CHANGE_14(
				"Field colour changed to Red Stained Glass"), COLOUR_CHANGE_15(
				"Field colour changed to Black Stained Glass"), COLOUR_NOT_RECOGNISED(
				"Field colour not recognised. Type /pf setFieldColour to list all colours."), COMMAND_NOT_RECOGNISED(
				"Command not recognised, try /pf help."), TELEPORT_DENIED(
				"You're not allowed inside this field. Your teleport location has been set %var% blocks higher."),
		VIOLENT_SHOCK("A violent electric shock runs up your arm!"),
		DESTROY_DENIED("You're not allowed to destroy here"), BUILD_DENIED(
				"You're not allowed to build here"), CONSTRUCTION_SUCESSFULL(
				"Field sucessfully built! Remember to add items to the chest to burn as fuel. Any items will work but some may be more efficient. Use /pf burntime to check how long the item in your hand will burn for."),
		/**
		 * The two ownership texts are bare suffixes, so a translation that sets them must keep
		 * them as fragments to be appended to a name.
		 */
		CONSTRUCTION_MAXIMUM(
				"You have reached the max number of Fields. To build this, please remove one of the %var% you already own."), DISPLAY_REMINDER(
				"Remember, you can display your field boundaries using /pf display or display the whole field with /pf displayAll"), COLOUR_REMINDER(
				"You can change the colour of your field boundaries using /pf colour or /pf color"), LANGUAGE_OWNERSHIP_NORMAL(
				"'s"), LANGUAGE_OWNERSHIP_S("'"), YOUR("your"), CONFIG_OUT_OF_DATE(
				"Config version out of date. Backing up old config and creating new one."),
		USING_V2_LOADER("Using V2 loader."), SAVED_FIELD_DISSAPEARED(
				"A field previously saved no longer exists. New map?"),
		USING_LEGACY_LOADER(
				"Field data files seem to be old. Using legacy loader. :s"),
		YOUR_FIELD_BROKE("One of your Fields broke."), FRIENDS_FIELD_BROKE(
				"One of %var%%col%'s Fields broke."), HOMES_SET_INCORRECT(
				"You need to specify the home's name. /pf setHome <homeName>"),
		HOMES_DELETE_INCORRECT(
				"You need to specify the home's name. /pf delHome <homeName>"),
		HOMES_TELEPORT_INCORRECT(
				"You have multiple homes. You need to specify the home's name. /pf home <homeName>"),
		HOMES_LIST("A list of all your homes:"), NEW_HOME_SET(
				"You look at the surrounding area and feel content with your new home."),
		MAX_HOMES_SET(
				"You can't remember another home, you will need to forget one."),
		HOMES_DELETED("You forget about %var%."), HOMES_NOT_FOUND(
				"Not able to find %var%."), PF_HOME_DENIED(
				"You don't have access to this home. You decide not to teleport there."), PF_SETHOME_DENIED(
				"You don't have access to this area, you can't set it as your home."), PF_TELEPORTING(
				"You feel the surrounding area change as you close your eyes and think of home."), PF_TELEPORTING_FAIL(
				"You close your eyes, but when you open them nothing seems to have changed."), HOMES_TELEPORT_NONE(
				"You don't own any homes.");

		/**
		 * Not final, because setString replaces it after load and the new text is then seen by
		 * every user of the constant.
		 */
		private String contents;

		private Line(String contents) {
			this.contents = contents;
		}

		/**
		 * Every formatting helper reads the message through this method, so it returns the
		 * overridden text once loadLanguage has run.
		 */
		public String toString() {
			return this.contents;
		}

		/**
		 * Since loadLanguage finds constants by their current text, a constant changed here no
		 * longer matches its default text if the language file is loaded a second time.
		 */
		public void setString(String contents) {
			this.contents = contents;
		}
	}

	/**
	 * Uses a path relative to the server's working directory. If the file is missing, the defaults
	 * are written out and nothing is loaded, because the in-memory texts already are the defaults.
	 * IO errors are printed and not thrown, so the plugin keeps running with its default texts.
	 */
	public static void setupLanguage() {
		File pathfile = new File(
				"plugins/ProtectionFields/ProtectionFields_Language.txt");
		if (!pathfile.exists()) {
			try {
				// The folder must exist before the file can be created or written, since neither
				// call creates missing parent directories.
				new File("plugins/ProtectionFields").mkdirs();
				pathfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// This still runs if createNewFile failed, because FileWriter creates the file on
				// its own when the folder exists.
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						"plugins/ProtectionFields/ProtectionFields_Language.txt"));
				writer.write(exportLanguage());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				loadLanguage(pathfile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads pairs of lines in the form "Default: <text>" followed directly by "New: <text>". For
	 * example, "Default: Reload complete." and then "New: Done." sets RELOAD_COMPLETE to "Done.".
	 * Lines that do not start with "Default:" are skipped, so blank lines and any other lines
	 * between pairs are ignored.
	 */
	public static void loadLanguage(File path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		String line;
		String comparisonString;
		String replacementString;

		while ((line = reader.readLine()) != null) {
			comparisonString = "";
			replacementString = "";

			// The prefix check is case-sensitive, but the key is lowercased afterwards. The
			// comparison below ignores case, so lowercasing does not stop a match.
			if (line.startsWith("Default:")) {
				comparisonString = line.toLowerCase().replaceFirst("default:",
						"").trim();
				// A "Default:" line on the last line of the file has no partner, so reading stops.
				if ((line = reader.readLine()) == null) {
					break;
				}
				// The line already read is thrown away here, so a "Default:" line right after
				// another "Default:" line is never examined as the start of its own pair.
				if (!line.startsWith("New:")) {
					continue;
				}
				// The replacement keeps its case, but trim removes leading and trailing spaces, so
				// a message cannot be set to begin or end with a space.
				replacementString = line.replaceFirst("New:", "").trim();
				// An empty "New:" value, as exportLanguage writes for every entry, leaves the
				// constant at its current text.
				if (comparisonString.isEmpty() || replacementString.isEmpty()) {
					continue;
				} else {

					// Linear search in declaration order that stops at the first match, so if two
					// constants ever held the same text, only the earlier one would be overridden.
					for (Line text : Line.values()) {
						if (text.toString().equalsIgnoreCase(comparisonString)) {
							text.setString(replacementString);
							break;
						}
					}
				}
			}
		}

		reader.close();
	}

	/**
	 * Writes each constant's current text as a "Default:" line, followed by an empty "New:" line
	 * and a blank line, separated by CRLF, in the format that loadLanguage reads.
	 */
	public static String exportLanguage() {
		String nl = "\r\n";
		String varPrefix = nl + "New: " + nl + nl + "Default: ";
		String contents = "Default: ";
		for (Line text : Line.values()) {
			contents = contents + text + varPrefix;
		}

		// Each loop pass ends with "\r\nNew: \r\n\r\nDefault: ". Cutting off the last 13
		// characters ("\r\n\r\nDefault: ") removes the dangling "Default: " that follows the final
		// entry, so the file ends with "<last text>\r\nNew: ".
		contents = contents.substring(0,
				contents.length() - (nl + nl + "Default: ").length());

		return contents;
	}

	/**
	 * For example, insertVariable("%var% field(s) loaded.", 3) gives "3 field(s) loaded.". A
	 * decimal int contains only digits and a minus sign, none of which have special meaning in a
	 * regex replacement.
	 */
	public static String insertVariable(String template, int toReplaceWith) {
		return template.replaceFirst("%var%", String.valueOf(toReplaceWith));
	}

	/**
	 * String.valueOf always prints at least one decimal, so 2.0 gives "2.0";
	 * BURNTIME_STACK_CALCULATED with 1.5 reads "roughly 1.5 hours".
	 */
	public static String insertVariable(String template, double toReplaceWith) {
		return template.replaceFirst("%var%", String.valueOf(toReplaceWith));
	}

	/**
	 * The value is quoted, so a backslash or $ in it stays literal text.
	 */
	public static String insertVariable(String template, String toReplaceWith) {
		return template.replaceFirst("%var%", Matcher.quoteReplacement(toReplaceWith));
	}

	/**
	 * Replaces the first %col% with the ChatColor's string form, the chat formatting code that
	 * colours the text after it. ERROR_SPECIFY_ADD_USER takes two calls, one to colour "specify a
	 * user" and a second to switch the colour after it.
	 */
	public static String insertColour(String template, ChatColor toReplaceWith) {
		return template.replaceFirst("%col%", toReplaceWith.toString());
	}

	/**
	 * The Line overloads format the constant's current text and return a new String while leaving
	 * the constant unchanged, so the same template can be filled again for each message.
	 */
	public static String insertVariable(Line template, int toReplaceWith) {
		return insertVariable(template.toString(), toReplaceWith);
	}

	public static String insertVariable(Line template, double toReplaceWith) {
		return insertVariable(template.toString(), toReplaceWith);
	}

	public static String insertVariable(Line template, String toReplaceWith) {
		return insertVariable(template.toString(), toReplaceWith);
	}

	public static String insertColour(Line template, ChatColor toReplaceWith) {
		return insertColour(template.toString(), toReplaceWith);
	}
}
