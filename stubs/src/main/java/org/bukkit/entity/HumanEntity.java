// Stand-in for the Bukkit API (1.21.1): a human with an inventory, a game mode, a food level and an open
// inventory view (a class where the real API has an interface).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private int foodLevel = 20;

    protected HumanEntity(EntityType type, UUID id, String name, Location location) { super(type, id, name, location); }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    /**
     * Always 20 here, unlike Bukkit, where hunger changes it.
     */
    public int getFoodLevel() { return foodLevel; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }
}
