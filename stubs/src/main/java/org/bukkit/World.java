// Stand-in for the Bukkit API (1.21.1): a flat world (grass up to y=64, air above) that keeps its blocks by
// position; its entities are the server's that stand in it. Particles and world sounds do nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private static final int GROUND = 64;
    private final Environment environment;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    World(Environment environment) { this.environment = environment; }

    public Environment getEnvironment() { return environment; }

    public List<Entity> getEntities() {
        List<Entity> here = new ArrayList<>();
        for (Entity e : Bukkit.getServer().entities) if (e.isValid() && e.getWorld() == this) here.add(e);
        return here;
    }

    public List<Player> getPlayers() {
        List<Player> here = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) here.add(p);
        return here;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z, typeAt(x, y, z)));
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > -64 && typeAt(x, y, z) == Material.AIR) y--;
        return y;
    }

    private Material typeAt(int x, int y, int z) {
        Block b = blocks.get(List.of(x, y, z));
        return b != null ? b.getType() : y <= GROUND ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return add(new LivingEntity(type, location));
    }

    public Item dropItem(Location location, ItemStack item) { return add(new Item(location, item)); }

    /**
     * Unlike Bukkit, which scatters the item by a small random offset, this drops it at exactly
     * the given location.
     */
    public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    private <T extends Entity> T add(T entity) {
        Bukkit.getServer().entities.add(entity);
        return entity;
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {}

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {}

    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
