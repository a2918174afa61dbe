// Stand-in for the Bukkit API (1.21.1): a living entity with health, a max-health attribute and potion
// effects (a class where the real API has an interface). damage() plays the server's part: the damage
// event, then the health lost and, at 0, the death event; a player's inventory is its drops, dropped after it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private double health = 20.0;
    private Player killer;

    public LivingEntity(EntityType type, Location location) { this(type, UUID.randomUUID(), type.name(), location); }

    protected LivingEntity(EntityType type, UUID id, String name, Location location) { super(type, id, name, location); }

    public double getHealth() { return health; }

    /**
     * No range check here; Bukkit throws IllegalArgumentException for health below 0 or above the
     * max health.
     */
    public void setHealth(double health) { this.health = health; }

    /**
     * Every attribute gives the same max-health instance here, where Bukkit gives each attribute
     * its own or null.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }

    @Override
    public boolean isDead() { return super.isDead() || health <= 0; }

    public Player getKiller() { return killer; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /** One server tick: every effect loses a tick and ends at 0. */
    public void tickEffects() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    public void damage(double amount) { damage(amount, null); }

    public void damage(double amount, Entity source) {
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, amount) : new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof Player p) killer = p;
        health = Math.max(0, health - event.getFinalDamage());
        if (health > 0) return;
        List<ItemStack> drops = new ArrayList<>();
        if (this instanceof Player p) for (ItemStack item : p.getInventory().getContents()) if (item != null) drops.add(item);
        Bukkit.getPluginManager().callEvent(this instanceof Player p ? new PlayerDeathEvent(p, drops) : new EntityDeathEvent(this, drops));
        if (!(this instanceof Player p)) { remove(); return; }
        p.getInventory().clear();
        for (ItemStack item : drops) if (item.getType() != Material.AIR) getWorld().dropItemNaturally(getLocation(), item);
    }
}
