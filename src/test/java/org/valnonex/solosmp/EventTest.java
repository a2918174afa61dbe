/*
 * Starts each server event with the console's "solo event" command and follows it with joined
 * players: the relic carried and delivered, the Apex Variant wither and its totem, the Grand Feast
 * chest, the Battle Royale queue and arena, clearing, and the timed cycle. Event spots are read
 * back from broadcast coordinates through announced. Time passes only through server.tick, at 20
 * ticks to a second, so tick counts below are seconds times 20.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EventTest extends ServerTest {
    /**
     * Item types in slot order with empty slots skipped, so the loot assertions check exact order.
     */
    List<Material> types(Inventory inventory) {
        return Arrays.stream(inventory.getContents()).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    /**
     * Returns the first wither in the main world, or null when there is none.
     */
    LivingEntity boss() {
        for (Entity e : world.getEntities()) if (e.getType() == EntityType.WITHER) return (LivingEntity) e;
        return null;
    }

    @Test
    void relicRun() {
        Player alex = join("Alex", 0, 0);
        Player sam = join("Sam", 5000, 5000);
        cmd(console, "solo event relic");
        // The relic is a glowing nether star item dropped at the X shown in the broadcast.
        Location spot = announced(last(alex));
        Item relic = items(Material.NETHER_STAR).get(0);
        assertTrue(relic.isGlowing());
        assertEquals(spot.getBlockX(), relic.getLocation().getBlockX());

        alex.teleport(spot);
        server.pickUp(alex, relic);
        // The pickup is broadcast, so a player 5000 blocks away still hears it.
        assertHeard(sam, "has picked up the Relic!");
        // After one second the carrier has glowing, speed and strength, and both gliding and pearl
        // throws are cancelled.
        server.tick(20);
        for (PotionEffectType t : List.of(PotionEffectType.GLOWING, PotionEffectType.SPEED, PotionEffectType.STRENGTH)) assertNotNull(alex.getPotionEffect(t));
        assertTrue(call(new EntityToggleGlideEvent(alex, true)).isCancelled());
        assertTrue(call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, new ItemStack(Material.ENDER_PEARL))).isCancelled());
        // 29 more seconds, 30 in all, bring a broadcast of where the relic is.
        server.tick(20 * 29);
        assertHeard(sam, "Relic is at");

        // The carrier's death is broadcast and puts exactly one relic item back in the world.
        alex.damage(100);
        assertHeard(sam, "has dropped the flag");
        assertEquals(1, items(Material.NETHER_STAR).size());
        sam.teleport(spot);
        server.pickUp(sam, items(Material.NETHER_STAR).get(0));
        // With a villager spawned at the spot, one second is enough for the new carrier to
        // deliver. The relic leaves the inventory and a stack of 10 diamond blocks drops.
        world.spawnEntity(spot, EntityType.VILLAGER);
        server.tick(20);
        assertHeard(alex, "has successfully delivered the Relic");
        assertFalse(types(sam.getInventory()).contains(Material.NETHER_STAR));
        assertEquals(10, items(Material.DIAMOND_BLOCK).get(0).getItemStack().getAmount());
        // After the delivery, the apex event still spawns its boss.
        cmd(console, "solo event apex");
        assertNotNull(boss());
    }

    @Test
    void apexVariantGrowsStrongAmongPlayersAndDropsAnAmnestyTotemThatSavesTime() {
        Player alex = join("Alex", 0, 0);
        Player sam = join("Sam", 5000, 5000);
        cmd(console, "solo event apex");
        LivingEntity boss = boss();
        assertEquals("§c§lThe Apex Variant", boss.getCustomName());
        alex.teleport(boss.getLocation());
        sam.teleport(boss.getLocation());
        // With two players beside the boss it gains resistance and regeneration. Once one moves
        // 9000 blocks off, resistance is gone within three seconds.
        server.tick(20);
        assertNotNull(boss.getPotionEffect(PotionEffectType.RESISTANCE));
        assertNotNull(boss.getPotionEffect(PotionEffectType.REGENERATION));
        sam.teleport(new Location(world, 9000, 65, 9000));
        server.tick(60);
        assertNull(boss.getPotionEffect(PotionEffectType.RESISTANCE));

        // A kill credited to a player is broadcast and drops a totem named Amnesty Totem.
        boss.damage(1000, alex);
        assertHeard(sam, "The Apex Variant has been slain!");
        Item totem = items(Material.TOTEM_OF_UNDYING).get(0);
        assertEquals("§b§lAmnesty Totem", totem.getItemStack().getItemMeta().getDisplayName());
        server.pickUp(alex, totem);
        // At tier 1 the player holds 3600 seconds. On death the totem keeps them: it is used up,
        // no soul shard drops, and the clock still shows one hour.
        cmd(console, "solo settier Alex 1");
        alex.damage(100);
        assertHeard(alex, "Amnesty Totem activated!");
        assertTrue(items(Material.TOTEM_OF_UNDYING).isEmpty());
        assertTrue(items(Material.AMETHYST_SHARD).isEmpty());
        assertTrue(clock(alex).startsWith("§71 Hours, 0 Minutes"), lore(alex, 4));
    }

    @Test
    void grandFeastOpensToOnePlayerAloneForThirtyThreeSeconds() {
        Player alex = join("Alex", 0, 0);
        Player sam = join("Sam", 9000, 9000);
        cmd(console, "solo event feast");
        Location spot = announced(last(alex));
        Chest chest = (Chest) spot.getBlock().getState();
        // Progress is per second alone at the chest. The first player gets 20 of 33. Twenty
        // contested seconds follow, then 32 more alone still leave the chest empty, and only the
        // 33rd opens it. So contact reset the count rather than pausing it, since 20 + 32 would
        // already exceed 33.
        alex.teleport(spot);
        server.tick(20 * 20);
        assertHeard(alex, "Securing Feast: §f20 / 33 seconds");
        sam.teleport(spot);
        server.tick(20 * 20);
        sam.teleport(new Location(world, 9000, 65, 9000));
        server.tick(20 * 32);
        assertNull(chest.getInventory().getItem(0));
        server.tick(20);
        assertHeard(sam, "has secured the Grand Feast!");
        // Loot order is fixed: enchanted golden apple, cooked beef, golden carrot, totem.
        assertEquals(List.of(Material.ENCHANTED_GOLDEN_APPLE, Material.COOKED_BEEF, Material.GOLDEN_CARROT, Material.TOTEM_OF_UNDYING),
                types(chest.getInventory()));
    }

    @Test
    void battleRoyaleQueueRefusalsAndCancelUnderTwoPlayers() {
        Player alex = join("Alex", 0, 0);
        // brjoin with no queue open is refused. Once the queue opens, a second join by the same
        // player is refused too.
        cmd(alex, "solo brjoin");
        assertEquals("§cThere is no Battle Royale currently queuing.", last(alex));
        cmd(console, "solo event br");
        assertTrue(last(alex).contains("[CLICK HERE TO JOIN]"));
        cmd(alex, "solo brjoin");
        cmd(alex, "solo brjoin");
        assertEquals("§cYou are already in the queue.", last(alex));
        // After 60 seconds with one queued player, the queue is cancelled and the player keeps
        // survival mode.
        server.tick(20 * 60);
        assertHeard(alex, "Not enough players joined");
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void battleRoyaleIsPlayedInTheArenaUntilOneIsLeft() {
        List<Player> players = List.of(join("Alex", 0, 0), join("Sam", 5000, 0), join("Kim", -5000, 0));
        Player alex = players.get(0), sam = players.get(1), kim = players.get(2);
        World nether = server.addWorld(World.Environment.NETHER);
        // One player starts in the nether. After the 60-second queue, all three are in the
        // main-world arena in adventure mode with absorption, within 200 blocks of each other, and
        // block breaking is cancelled.
        kim.teleport(new Location(nether, -5000, 65, 0));
        cmd(console, "solo event br");
        for (Player p : players) cmd(p, "solo brjoin");
        server.tick(20 * 60);
        for (Player p : players) {
            assertEquals(world, p.getWorld());
            assertEquals(GameMode.ADVENTURE, p.getGameMode());
            assertNotNull(p.getPotionEffect(PotionEffectType.ABSORPTION));
        }
        assertTrue(alex.getLocation().distanceSquared(kim.getLocation()) < 200 * 200);
        assertTrue(call(new BlockBreakEvent(alex.getLocation().getBlock(), alex)).isCancelled());

        // 15 damage eliminates Kim. The elimination is broadcast and Kim returns to the pre-arena
        // world and X, in survival.
        kim.damage(15);
        assertEquals(nether, kim.getWorld());
        assertEquals(-5000, kim.getLocation().getX());
        assertEquals(GameMode.SURVIVAL, kim.getGameMode());
        assertHeard(alex, "§fKim §chas been eliminated!");
        // Being far from the arena, or in another world, brings wither, blindness and a red
        // warning within one second.
        sam.teleport(new Location(world, 20000, 65, 20000));
        server.tick(20);
        assertNotNull(sam.getPotionEffect(PotionEffectType.WITHER));
        assertNotNull(sam.getPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals("§c§lRETURN TO THE ARENA!", last(sam));
        alex.teleport(new Location(nether, alex.getLocation().getX(), 65, alex.getLocation().getZ()));
        server.tick(20);
        assertEquals("§c§lRETURN TO THE ARENA!", last(alex));

        // With the second-to-last player out, the survivor is announced after one second and
        // returned to X 0. Loot fills slots 0 to 4: three totems, a soul holding 86400 seconds,
        // then unbreakable Apex Wings.
        sam.damage(12);
        server.tick(20);
        assertHeard(kim, "§fAlex §ehas survived the Apex Stand!");
        assertEquals(0, alex.getLocation().getX());
        List<String> loot = new ArrayList<>();
        for (ItemStack i : alex.getInventory().getContents()) if (i != null) loot.add(i.getItemMeta().getDisplayName());
        assertEquals(List.of("§b§lAmnesty Totem", "§b§lAmnesty Totem", "§b§lAmnesty Totem", "§d§lCrystallized Soul", "§6§lApex Wings"), loot);
        assertEquals("§8Contains: 86400 Seconds", alex.getInventory().getItem(3).getItemMeta().getLore().get(0));
        assertTrue(alex.getInventory().getItem(4).getItemMeta().isUnbreakable());
    }

    @Test
    void eventClearEndsEachEvent() {
        Player alex = join("Alex", 0, 0);
        Player sam = join("Sam", 5000, 0);
        cmd(console, "solo event apex");
        LivingEntity boss = boss();
        cmd(console, "solo event clear");
        // Clearing confirms to the console and kills the boss.
        assertEquals("§aEvent cleared.", last(console));
        assertTrue(boss.isDead());

        // Twenty feasts check that the chest lands within 3000 blocks of the origin on X and Z, at
        // Y 65, and that clearing leaves air there.
        for (int i = 0; i < 20; i++) {
            cmd(console, "solo event feast");
            Location spot = announced(last(alex));
            assertTrue(Math.abs(spot.getX()) <= 3000 && Math.abs(spot.getZ()) <= 3000 && spot.getY() == 65, spot.toString());
            assertEquals(Material.CHEST, spot.getBlock().getType());
            cmd(console, "solo event clear");
            assertEquals(Material.AIR, spot.getBlock().getType());
        }

        cmd(console, "solo event br");
        cmd(alex, "solo brjoin");
        cmd(sam, "solo brjoin");
        server.tick(20 * 60);
        assertNotEquals(5000, sam.getLocation().getX());
        // Clearing a running Battle Royale puts each player back where they stood before it, in
        // survival mode.
        cmd(console, "solo event clear");
        assertEquals(5000, sam.getLocation().getX());
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void theCycleStartsARandomEventOnlyWhileEventsAreEnabled() throws Exception {
        // With events disabled and a 100-tick cycle, 300 ticks start nothing, yet a console
        // command still starts one. Enabled, the first 100 ticks bring a broadcast.
        restart("events:\n  enabled: false\n  cycle_interval_ticks: 100\n");
        Player alex = join("Alex", 0, 0);
        server.tick(300);
        assertFalse(alex.messages.stream().anyMatch(m -> m.contains("[SERVER EVENT]")), alex.messages.toString());
        cmd(console, "solo event feast");
        assertHeard(alex, "[SERVER EVENT]");

        restart("events:\n  enabled: true\n  cycle_interval_ticks: 100\n");
        alex = join("Alex", 0, 0);
        server.tick(100);
        assertHeard(alex, "[SERVER EVENT]");
    }
}
