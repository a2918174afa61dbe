// Stand-in for the Bukkit API (1.21.1): 36 storage slots (0 is the main hand), boots, leggings,
// chestplate and helmet in 36-39, the off hand in 40 (a class where the real API has an interface).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(41, 36, "Player"); }

    private ItemStack held(int index) {
        ItemStack item = getItem(index);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    /**
     * This is always slot 0 here; Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() { return held(0); }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    public ItemStack getItemInOffHand() { return held(40); }

    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    public ItemStack getBoots() { return getItem(36); }

    public ItemStack getLeggings() { return getItem(37); }

    public ItemStack getChestplate() { return getItem(38); }

    public ItemStack getHelmet() { return getItem(39); }

    public void setHelmet(ItemStack item) { setItem(39, item); }
}
