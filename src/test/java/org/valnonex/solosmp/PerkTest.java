/*
 * Checks tier perks and the two time items, each against a lower-tier player as control. The
 * tier-2 melee bonus is exact, while sustenance and fortune are random and counted over 500 calls
 * inside a tolerance band. Death Defiance, the Hourglass and the crystallized soul round it out.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PerkTest extends ServerTest {
    /**
     * Withers spawned at Z 3000 serve as targets, thousands of blocks from players standing at Z
     * 0.
     */
    LivingEntity spawn(double x) { return (LivingEntity) world.spawnEntity(new Location(world, x, 65, 3000), EntityType.WITHER); }

    @Test
    void tierTwoDamageDealsTenPercentMoreMelee() {
        Player alex = joinAtTier("Alex", 0, 2);
        Player sam = joinAtTier("Sam", 5000, 1);
        server.tick(100);
        LivingEntity target = spawn(0);
        // 10 melee damage at tier 2 becomes 11, leaving 20 − 11 = 9. The tier-1 player's 5 stays
        // 5, leaving 4.
        target.damage(10, alex);
        assertEquals(9.0, target.getHealth(), 1e-9);
        target.damage(5, sam);
        assertEquals(4.0, target.getHealth(), 1e-9);
    }

    @Test
    void sustenanceCancelsAboutThreeQuartersOfHungerLossAtTierThree() {
        Player alex = joinAtTier("Alex", 0, 3);
        Player sam = joinAtTier("Sam", 5000, 3);
        // Slot 32 selects sustenance; the tier-3 control keeps the default and loses no calls.
        click(alex, 32);
        server.tick(100);
        int cancelled = 0;
        for (int i = 0; i < 500; i++) {
            if (call(new FoodLevelChangeEvent(alex, 19)).isCancelled()) cancelled++;
            assertFalse(call(new FoodLevelChangeEvent(sam, 19)).isCancelled());
        }
        // Three quarters of 500 is 375; the band 320 to 430 absorbs random spread.
        assertTrue(cancelled > 320 && cancelled < 430, "cancelled " + cancelled + " of 500");
        // A change to 20 food is let through.
        assertFalse(call(new FoodLevelChangeEvent(alex, 20)).isCancelled());
    }

    @Test
    void fortuneDoublesAboutOneBlockAndMobDropInFiveAtTierFour() {
        Player alex = joinAtTier("Alex", 0, 4);
        Player sam = joinAtTier("Sam", 5000, 3);
        server.tick(100);
        Block grass = world.getBlockAt(0, 64, 0);
        LivingEntity mob = spawn(0);
        // Each mob is hit first so its death event credits that player.
        mob.damage(1, alex);
        LivingEntity samsMob = spawn(100);
        samsMob.damage(1, sam);
        for (int i = 0; i < 500; i++) {
            call(new BlockBreakEvent(grass, alex));
            call(new BlockBreakEvent(grass, sam));
            call(new EntityDeathEvent(mob, List.of(new ItemStack(Material.DIAMOND))));
            call(new EntityDeathEvent(samsMob, List.of(new ItemStack(Material.DIAMOND))));
        }
        int blocks = items(Material.GRASS_BLOCK).size();
        int mobs = items(Material.DIAMOND).size();
        // One in five of 500 is 100 extra item entities; the band 50 to 160 allows spread. The
        // tier-3 control adds none.
        assertTrue(blocks > 50 && blocks < 160, "doubled blocks " + blocks + " of 500");
        assertTrue(mobs > 50 && mobs < 160, "doubled mob drops " + mobs + " of 500");
    }

    @Test
    void deathDefianceCheatsDeathOnceAnHourAtTierFour() {
        Player alex = joinAtTier("Alex", 0, 4);
        Player sam = joinAtTier("Sam", 5000, 3);
        // The first lethal hit leaves 1 health and regeneration. A second hit inside the hour
        // kills, and the tier-3 player has no such save.
        alex.damage(100);
        assertEquals(1.0, alex.getHealth());
        assertNotNull(alex.getPotionEffect(PotionEffectType.REGENERATION));
        assertHeard(alex, "Death Defiance activated!");
        alex.damage(100);
        assertTrue(alex.isDead());
        sam.damage(100);
        assertTrue(sam.isDead());
    }

    @Test
    void theHourglassIsConsumedForFiveHours() {
        Player alex = join("Alex", 0, 0);
        // The recipe result is the Hourglass; with a stack of two, one right click cancels the
        // event, uses one, and adds 5 hours.
        ItemStack hourglass = Bukkit.getRecipe(new NamespacedKey("solosmp", "hourglass_ascended")).getResult();
        hourglass.setAmount(2);
        alex.getInventory().setItemInMainHand(hourglass);
        assertTrue(rightClick(alex).isCancelled());
        assertEquals(1, alex.getInventory().getItemInMainHand().getAmount());
        assertEquals("§a§lYou consumed synthetic time! (+5 Hours)", last(alex));
        assertTrue(clock(alex).startsWith("§75 Hours, 0 Minutes"), lore(alex, 4));
    }

    @Test
    void deathCrystallizesAllTheTimeIntoASoulThatAnotherAbsorbs() {
        Player alex = joinAtTier("Alex", 0, 2);
        Player sam = join("Sam", 5000, 0);
        // Death at tier 2 empties the clock and drops a shard holding all 18000 seconds. Absorbing
        // it empties the absorber's hand and adds 18000 / 3600 = 5 hours.
        alex.damage(100);
        assertEquals("§c§lYou died and your Isolation Time crystallized into a Soul.", last(alex));
        assertTrue(clock(alex).startsWith("§70 Hours, 0 Minutes"));
        Item soul = items(Material.AMETHYST_SHARD).get(0);
        assertEquals("§8Contains: 18000 Seconds", soul.getItemStack().getItemMeta().getLore().get(0));

        server.pickUp(sam, soul);
        rightClick(sam);
        assertHeard(sam, "You absorbed a Nomad's Soul!");
        assertEquals(Material.AIR, sam.getInventory().getItemInMainHand().getType());
        assertTrue(clock(sam).startsWith("§75 Hours, 0 Minutes"), lore(sam, 4));
    }
}
