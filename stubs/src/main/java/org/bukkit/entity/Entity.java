// Stand-in for the Bukkit API (1.21.1): an entity in a world (a class where the real API has an
// interface); like the real one it is a command sender.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Entity extends CommandSender {
    private final UUID id;
    private final EntityType type;
    private Location location;
    private boolean removed;
    private boolean glowing;
    private String customName;

    public Entity(EntityType type, UUID id, String name, Location location) {
        super(name, false);
        this.type = type;
        this.id = id;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }

    public EntityType getType() { return type; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isDead() { return removed; }

    public boolean isValid() { return !removed; }

    public void remove() { removed = true; }

    public String getCustomName() { return customName; }

    public void setCustomName(String name) { customName = name; }

    /**
     * Ignored here, unlike Bukkit, which shows or hides the name tag.
     */
    public void setCustomNameVisible(boolean visible) {}

    public boolean isGlowing() { return glowing; }

    public void setGlowing(boolean flag) { glowing = flag; }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) near.add(e);
        }
        return near;
    }
}
