// Stand-in for the Bukkit API (1.21.1): a block kept by its world (a class where the real API has an
// interface); a chest keeps its inventory until its type changes.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;
    private Inventory chest;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        chest = null;
    }

    public BlockState getState() {
        if (type != Material.CHEST) return new BlockState();
        if (chest == null) chest = new Inventory(27, "Chest");
        return new Chest(chest);
    }

    /**
     * Tool and entity are ignored and the block drops itself, unlike Bukkit.
     */
    public Collection<ItemStack> getDrops(ItemStack tool, Entity entity) {
        return type == Material.AIR ? List.of() : List.of(new ItemStack(type));
    }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }
}
