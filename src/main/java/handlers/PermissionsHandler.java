/*
 * Permission checks built from Bukkit's op flag and permission nodes, together with Main's feature
 * switches and Field membership. The can* methods decide one request and several tell the player
 * with a prefixed message why they refused. The serverAllow* methods answer the same question
 * silently and need no field. Most checks consult checkMasterPerms, which grants ops and holders
 * of Fields.*.
 */
package handlers;

import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Main;
import lanberio.shieldprotect.Text;

public class PermissionsHandler {

	public static boolean canCreateField (Player player) {
		// Creating fields is allowed by default. Only a player holding Fields.cantCreate without
		// Fields.* is refused, and op status alone does not lift the refusal.
		if (player.hasPermission("Fields.cantCreate") && !player.hasPermission("Fields.*")) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean canChangeFieldColour(Player player) {
		// The server switch is checked first, so even ops are refused while custom colours are
		// off.
		if (!Main.allowCustomColours) {
			player.sendMessage(Main.prefix + Text.Line.FEATURE_DISABLED);
			return false;
		} else {
			return checkMasterPerms(player);
		}
	}
	
	public static boolean serverAllowChangeFieldColour(Player player) {
		if (!Main.allowCustomColours) {
			return false;
		} else {
			return checkMasterPerms(player);
		}
	}
	
	/**
	 * Tells the player the reload is complete as part of a successful check.
	 */
	public static boolean canReloadPlugin(Player player) {
		if (checkMasterPerms(player)) {
			player.sendMessage(Main.prefix + Text.Line.RELOAD_COMPLETE);
			return true;
		} else {
			player.sendMessage(Main.prefix + Text.Line.PERMISSIONS_RELOAD);
			return false;
		}
	}
	
	public static boolean serverAllowReloadPlugin(Player player) {
		return checkMasterPerms(player);
	}
	
	public static boolean canAddToWhitelist(Player player) {
		return checkMasterPerms(player);
	}
	
	public static boolean canRemoveFromWhitelist(Player player) {
		return checkMasterPerms(player);
	}
	
	/**
	 * Order matters here. Master permission wins first, non-members are refused, and members also
	 * need Fields.canDisplayAll.
	 */
	public static boolean canDisplayAll(Field shield, Player player) {
		if (checkMasterPerms(player)) {
			return true;
		} else if (!shield.isMember(player)) {
			player.sendMessage(Main.prefix + Text.Line.PERMISSIONS_SHOW_BOUNDARIES);
			return false;
		} else if (shield.isMember(player) && player.hasPermission("Fields.canDisplayAll")) {
			return true;
		} else {
			player.sendMessage(Main.prefix + Text.Line.PERMISSIONS_SHOW_FULL_BOUNDARIES);
			return false;
		}
	}
	
	public static boolean serverAllowDisplayAll(Player player) {
		if (checkMasterPerms(player)) {
			return true;
		} else if (player.hasPermission("Fields.canDisplayAll")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean serverAllowSettingHomes(Player player) {
		// A limit of -1 is unlimited, as in canHaveAnotherHome.
		if (HomeHandler.MAX_HOME_NUMBER > 0 || HomeHandler.MAX_HOME_NUMBER == -1 || player.hasPermission("Fields.exemptFromHomeLimit")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean canEditProtectedLand(Player player) {
		return checkMasterPerms(player);
	}

	/**
	 * Ops, holders of Fields.* and members with Fields.canTogglePassthrough pass even while
	 * allowOutsiderSettingChange is off. Otherwise that switch must be on and the player must be a
	 * member.
	 */
	public static boolean canChangeOutsiderEntrance(Player player,
			Field shield) {
		if (checkMasterPerms(player)) {
			return true;
		} else if (shield.isMember(player) && player.hasPermission("Fields.canTogglePassthrough")) {
			return true;
		} else if (!Main.allowOutsiderSettingChange) {
			player.sendMessage(Main.prefix + Text.Line.FEATURE_DISABLED);
			return false;
		} else if (shield.isMember(player)) {
			return true;
		} else {
			player.sendMessage(Main.prefix + Text.Line.PERMISSIONS_ALLOW_INSIDE);
			return false;
		}
	}
	
	public static boolean serverAllowChangeOutsiderEntrance(Player player) {
		if (checkMasterPerms(player)) {
			return true;
		} else if (player.hasPermission("Fields.canTogglePassthrough")) {
			return true;
		} else {
			return Main.allowOutsiderSettingChange;
		}
	}
	
	public static boolean canTeleportInside(Player player, Field closestField) {
		// A field open to outsiders admits anyone before membership or master permission is
		// checked.
		if (closestField.allowOutsiderPassthrough) {
			return true;
		} else if (closestField.isMember(player)) {
			return true;
		} else {
			return checkMasterPerms(player);
		}
	}
	
	public static boolean canOpenChest(Player player, Field shield) {
		// Matches the player by name in playersAllowedInside instead of calling isMember.
		if (shield.playersAllowedInside.contains(player.getName())) {
			return true;
		}
		return checkMasterPerms(player);
	}
	
	public static boolean canBypassHomeLimit(Player player) {
		if (player.hasPermission("Fields.exemptFromHomeLimit")) {
			return true;
		}
		return checkMasterPerms(player);
	}
	
	public static boolean canPassThroughField(Player player, Field shield) {
		if (shield.isMember(player)) {
			return true;
		}
		return checkMasterPerms(player);
	}
	
	/**
	 * Only membership counts here, so ops and holders of Fields.* get no exception.
	 */
	public static boolean canTeleportToHome(Player player, Field field) {
		return field.isMember(player);
	}
	
	public static boolean checkMasterPerms(Player player) {
		/** Returns true if the player is op or has the master permission Fields.* **/
		if (player.isOp() || player.hasPermission("Fields.*")) {
			return true;
		}
		return false;
	}
	
	
}
