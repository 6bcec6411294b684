// Stand-in for the Bukkit API: a player's 36 inventory slots; an empty slot is null.
package org.bukkit.inventory;

public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];

	public ItemStack[] getContents() {
		return contents;
	}
}
