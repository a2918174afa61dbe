/*
 * Watches the proximity radar over ticks. Isolated players gain time, chosen buffs, extra max
 * health and slow armour repair. A near player brings debuffs and base health, a player near the
 * edge brings glowing and a heartbeat, and moving apart restores the bonuses. Villager sanctuary,
 * the cloak and the End are checked too.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class RadarTest extends ServerTest {
    /**
     * Reads the base value, where the tier bonus shows, not modifiers.
     */
    double maxHealth(Player p) { return p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue(); }

    @Test
    void anIsolatedPlayerGainsTimeAndItsTiersBuffsByChoice() {
        Player alex = joinAtTier("Alex", 0, 4);
        Player sam = joinAtTier("Sam", 5000, 1);
        // These clicks switch three of the tier-4 player's choices, which the listed effects
        // reflect.
        for (int slot : new int[]{19, 21, 34}) click(alex, slot);
        ItemStack helmet = new ItemStack(Material.DIAMOND_HELMET);
        Damageable worn = (Damageable) helmet.getItemMeta();
        worn.setDamage(10);
        helmet.setItemMeta(worn);
        alex.getInventory().setHelmet(helmet);

        // One isolated minute adds 60 seconds: 86400 becomes 24 hours 1 minute. Over that minute
        // the helmet's damage falls from 10 to 8.
        server.tick(20 * 60);
        assertTrue(clock(alex).startsWith("§724 Hours, 1 Minutes|§7Current Tier: §e4"), lore(alex, 4));
        for (PotionEffectType t : new PotionEffectType[]{PotionEffectType.NIGHT_VISION, PotionEffectType.SPEED, PotionEffectType.REGENERATION,
                PotionEffectType.WATER_BREATHING, PotionEffectType.DOLPHINS_GRACE, PotionEffectType.FIRE_RESISTANCE}) {
            assertNotNull(alex.getPotionEffect(t), t.name());
        }
        // The tier-4 player has 24 max health against the base 20. The tier-1 player gets haste
        // but no water breathing.
        assertEquals(24.0, maxHealth(alex));
        assertEquals(8, ((Damageable) alex.getInventory().getHelmet().getItemMeta()).getDamage());

        assertNotNull(sam.getPotionEffect(PotionEffectType.HASTE));
        assertNull(sam.getPotionEffect(PotionEffectType.WATER_BREATHING));
        assertEquals(20.0, maxHealth(sam));
    }

    @Test
    void anotherPlayerNearSnapshotsTimeAndDebuffs_atTheEdgeGlows_isolationRestores() {
        Player alex = joinAtTier("Alex", 0, 2);
        server.tick(100);
        assertEquals(24.0, maxHealth(alex));
        // A player at 100 blocks brings weakness and mining fatigue and drops max health back to
        // 20.
        Player sam = join("Sam", 100, 0);
        server.tick(100);
        assertNotNull(alex.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNotNull(alex.getPotionEffect(PotionEffectType.MINING_FATIGUE));
        assertEquals(20.0, maxHealth(alex));

        // At 180 blocks the effect is glowing and a warden heartbeat. At 5000 the player hears
        // that time is restored, 24 health returns, and the clock still shows 5 hours.
        sam.teleport(new Location(world, 180, 65, 0));
        server.tick(200);
        assertNotNull(alex.getPotionEffect(PotionEffectType.GLOWING));
        assertTrue(alex.sounds.contains(Sound.ENTITY_WARDEN_HEARTBEAT));
        sam.teleport(new Location(world, 5000, 65, 0));
        server.tick(100);
        assertHeard(alex, "Your Isolation Time has been restored.");
        assertEquals(24.0, maxHealth(alex));
        assertTrue(clock(alex).startsWith("§75 Hours, 0 Minutes"), lore(alex, 4));
    }

    @Test
    void theSanctuaryTheCloakAndTheEnd() {
        Player alex = join("Alex", 0, 0);
        Player sam = join("Sam", 100, 0);
        // A villager 10 blocks away shields the near player from weakness, but not the other
        // player 90 blocks from it.
        world.spawnEntity(new Location(world, 10, 65, 0), EntityType.VILLAGER);
        server.tick(100);
        assertNull(alex.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNotNull(sam.getPotionEffect(PotionEffectType.WEAKNESS));

        Player kim = joinAtTier("Kim", -5000, 1);
        // With the cloak in the off hand, a minute adds no time and no night vision. A player 100
        // blocks off causes no weakness.
        kim.getInventory().setItemInOffHand(Bukkit.getRecipe(new NamespacedKey("solosmp", "hunters_cloak")).getResult());
        server.tick(20 * 60);
        assertTrue(clock(kim).startsWith("§71 Hours, 0 Minutes"), lore(kim, 4));
        assertNull(kim.getPotionEffect(PotionEffectType.NIGHT_VISION));
        sam.teleport(new Location(world, -5100, 65, 0));
        server.tick(100);
        assertNull(kim.getPotionEffect(PotionEffectType.WEAKNESS));

        // In the End a tier-4 player gets no night vision, and lethal damage kills with no Death
        // Defiance save.
        World end = server.addWorld(World.Environment.THE_END);
        alex.teleport(new Location(end, 0, 65, 0));
        cmd(console, "solo settier Alex 4");
        server.tick(100);
        assertNull(alex.getPotionEffect(PotionEffectType.NIGHT_VISION));
        alex.damage(100);
        assertTrue(alex.isDead());
    }
}
