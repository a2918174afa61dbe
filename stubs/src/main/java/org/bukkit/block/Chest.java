// Stand-in for the Bukkit API (1.21.1): a chest's state (a class where the real API has an interface).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory;

    Chest(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
