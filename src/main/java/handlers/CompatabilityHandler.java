/*
 * Works around differences between Bukkit server versions by looking up methods by name through
 * reflection each time a method is called, so one build runs whether a server offers numeric type
 * ids or only Material values. Each method prefers the id-based call when the block class has it
 * and otherwise uses the Material-based call. Lookup and invoke failures are printed as stack
 * traces instead of being thrown. When neither variant gives a usable result, setMaterial and both
 * compareMaterials overloads write a line through compareMaterialsError. No state is kept between
 * calls.
 */
package handlers;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class CompatabilityHandler {
	
	/**
	 * Calls Bukkit.getOnlinePlayers reflectively so that the code is not bound to one declared
	 * return type. The result is wrapped as a list when it is an array and cast otherwise.
	 */
	public static Collection<? extends Player> getPlayers() {
		Method function = null;
		try {
			function = Bukkit.class.getMethod("getOnlinePlayers");
		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		
		Object playerList = null;
		try {
			playerList = function.invoke(null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Older servers return an array, newer ones a collection
		if (playerList instanceof Player[]) {
			return Arrays.<Player>asList((Player[]) playerList);
		} else {
			return (Collection<? extends Player>) playerList;
		}
	}
	
	/**
	 * Sets the block's type by numeric id through setTypeId when the block class has that method.
	 * Otherwise it sets the type by name through setType, with
	 * Material.matchMaterial(blockMaterial.name). If no setter is found or invocation fails, the
	 * failure goes to the plugin error log.
	 */
	public static void setMaterial(Block block, MaterialBlockHandler.Material blockMaterial) {
		Method typeIdMethod = null;
		Method materialMethod = null;
		
		// Turned false as soon as setTypeId is missing, and from then on it selects the setType
		// path.
		Boolean useFirstMethod = true;
		try {
			typeIdMethod = block.getClass().getMethod("setTypeId", new Class<?>[] {int.class});
		} catch (NoSuchMethodException | SecurityException typeIdError) {
			useFirstMethod = false;	
			
			try {
				materialMethod = block.getClass().getMethod("setType", new Class<?>[] {Material.class});
			} catch (NoSuchMethodException | SecurityException materialError) {
				typeIdError.printStackTrace();
				materialError.printStackTrace();
			}
		}
		
		try {
			if (useFirstMethod) {
				typeIdMethod.invoke(block, blockMaterial.id);
				return;
			} else if (materialMethod != null) {
				materialMethod.invoke(block, Material.matchMaterial(blockMaterial.name));
				return;
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException typeIdError) {
			// Reached when the chosen invoke throws. Only the setType path is retried, and the
			// method returns here unless that retry throws too.
			try {
				if (!useFirstMethod) {
					materialMethod.invoke(block, Material.matchMaterial(blockMaterial.name));
				}
				return;
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException materialError) {
				typeIdError.printStackTrace();
				materialError.printStackTrace();
			}
		}

		// Reached only when neither setter was found or when both the invoke and its retry failed.
		CompatabilityHandler.compareMaterialsError();
	}
	
	/**
	 * Checks the block's type against blockMaterial. Ids are compared when getTypeId returns an
	 * Integer, and the name is then never consulted. Otherwise the Material name is compared with
	 * blockMaterial.name ignoring case, so "stone" matches STONE.
	 */
	public static boolean compareMaterials(Block block, MaterialBlockHandler.Material blockMaterial) {
		Method typeIdMethod = null;
		Method materialMethod = null;
		
		Class<? extends Block> blockClass = block.getClass();
		
		try {
			// getType is looked up first, so a server without getTypeId still has it.
			materialMethod = blockClass.getMethod("getType");
			typeIdMethod = blockClass.getMethod("getTypeId");
		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		
		Object typeIdResult = null;
		Object materialResult = null;
		
		try {
			// typeIdMethod stays null when its lookup threw, so the id is read only where the
			// server offers it.
			typeIdResult = (typeIdMethod != null) ? typeIdMethod.invoke(block) : null;
			materialResult = materialMethod.invoke(block);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		
		if (typeIdResult instanceof Integer) {
			return ((Integer) typeIdResult).equals(blockMaterial.id);
		} else if (materialResult instanceof Material) {
			return ((Material) materialResult).name().equalsIgnoreCase(blockMaterial.name);
		} else {
			compareMaterialsError();
			return false;
		}
	}
	
	/**
	 * Checks whether two blocks have the same type. It compares ids when the first block's
	 * getTypeId returns an Integer and falls back to Material equality otherwise.
	 */
	public static boolean compareMaterials(Block block, Block blockOther) {
		Method typeIdMethod = null;
		Method otherTypeIdMethod = null;
		Method materialMethod = null;
		Method otherMaterialMethod = null;
		
		Class<? extends Block> blockClass = block.getClass();
		
		try {
			// All four lookups use the first block's class, so blockOther is expected to be an
			// instance of that class. getType is looked up first, as not every server has getTypeId.
			materialMethod = blockClass.getMethod("getType");
			otherMaterialMethod = blockClass.getMethod("getType");
			typeIdMethod = blockClass.getMethod("getTypeId");
			otherTypeIdMethod = blockClass.getMethod("getTypeId");
		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		
		Object typeIdResult = null;
		Object otherTypeIdResult = null;
		Object materialResult = null;
		Object otherMaterialResult = null;
		
		try {
			typeIdResult = (typeIdMethod != null) ? typeIdMethod.invoke(block) : null;
			otherTypeIdResult = (otherTypeIdMethod != null) ? otherTypeIdMethod.invoke(blockOther) : null;
			materialResult = materialMethod.invoke(block);
			otherMaterialResult = otherMaterialMethod.invoke(blockOther);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		
		if (typeIdResult instanceof Integer) {
			// Integer.equals returns false for a null argument, so a failed read on blockOther
			// gives false rather than an exception.
			return ((Integer) typeIdResult).equals(otherTypeIdResult);
		} else if (materialResult instanceof Material) {
			return ((Material) materialResult).equals(otherMaterialResult);
		} else {
			compareMaterialsError();
			return false;
		}
	}
	
	/**
	 * Opening a PrintWriter on a file name truncates that file, so the log holds only the latest
	 * line, stamped in milliseconds since the epoch. A missing plugins directory raises
	 * FileNotFoundException, which is only printed.
	 */
	private static void compareMaterialsError() {
		try {
			PrintWriter writer = new PrintWriter("plugins/ProtectionFields/ProtectionFieldErrorLog.txt", "UTF-8");
			writer.println(System.currentTimeMillis() + " Unable to compare Materials");
			writer.close();
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
