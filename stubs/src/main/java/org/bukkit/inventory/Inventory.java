// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.inventory;

public class Inventory {
	private final ItemStack[] slots;

	public Inventory(int size) {
		slots = new ItemStack[size];
	}

	public int getSize() {
		return slots.length;
	}

	/** Null for an empty slot. */
	public ItemStack getItem(int index) {
		return slots[index];
	}

	/** A null stack or one of amount 0 empties the slot. */
	public void setItem(int index, ItemStack stack) {
		slots[index] = stack == null || stack.getAmount() <= 0 ? null : stack;
	}

	/** Adds to a stack of the same type, or else to the first empty slot. */
	public void addItem(ItemStack stack) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].getType() == stack.getType()) {
				slots[i].setAmount(slots[i].getAmount() + stack.getAmount());
				return;
			}
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				setItem(i, stack);
				return;
			}
		}
	}
}
