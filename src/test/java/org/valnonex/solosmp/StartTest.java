/*
 * Checks start and stop. The first enable writes default config values, registers two shaped
 * recipes, and makes "solo" open the titled Nomad Beacon. Stop saves a player's time, options and
 * Death Defiance cooldown, and the next start loads them back.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enableWritesDefaultsRegistersRecipesAndOpensTheBeacon() throws Exception {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        // The 72000-tick cycle is one hour at 20 ticks a second. The tier thresholds are 1, 5, 10
        // and 24 hours in seconds.
        assertEquals(true, config.get("events.enabled"));
        assertEquals(72000L, config.getLong("events.cycle_interval_ticks"));
        assertEquals(3600L, config.getLong("tiers.tier1_seconds"));
        assertEquals(18000L, config.getLong("tiers.tier2_seconds"));
        assertEquals(36000L, config.getLong("tiers.tier3_seconds"));
        assertEquals(86400L, config.getLong("tiers.tier4_seconds"));

        ShapedRecipe hourglass = (ShapedRecipe) Bukkit.getRecipe(new NamespacedKey("solosmp", "hourglass_ascended"));
        // The Hourglass has a nether star at its centre, and the cloak has a compass at its
        // centre.
        assertArrayEquals(new String[]{"DCD", "CNC", "DCD"}, hourglass.getShape());
        assertEquals(Material.NETHER_STAR, hourglass.getIngredientMap().get('N').getType());
        assertEquals("§6§lHourglass of the Ascended", hourglass.getResult().getItemMeta().getDisplayName());
        ShapedRecipe cloak = (ShapedRecipe) Bukkit.getRecipe(new NamespacedKey("solosmp", "hunters_cloak"));
        assertArrayEquals(new String[]{"OPO", "PCP", "OPO"}, cloak.getShape());
        assertEquals(Material.COMPASS, cloak.getIngredientMap().get('C').getType());
        assertEquals("§8§lHunter's Cloak", cloak.getResult().getItemMeta().getDisplayName());

        Player alex = join("Alex", 0, 0);
        cmd(alex, "solo");
        assertEquals("§8§lNomad Beacon", alex.getOpenInventory().getTitle());
    }

    @Test
    void stopSavesTimeCooldownAndChoicesAndTheNextStartLoadsThem() throws Exception {
        Player alex = join("Alex", 0, 0);
        cmd(console, "solo settier Alex 4");
        click(alex, 19);
        // The lethal hit at tier 4 spends Death Defiance, so a cooldown exists to save.
        // restart(null) keeps the written config.
        alex.damage(100);
        restart(null);

        alex = join("Alex", 0, 0);
        // After the restart, the clock shows 24 hours, slot 19 is still selected, and slot 16
        // shows the cooldown.
        assertTrue(clock(alex).startsWith("§724 Hours, 0 Minutes"), lore(alex, 4));
        assertTrue(lore(alex, 19).contains("SELECTED"));
        assertTrue(lore(alex, 16).contains("ON COOLDOWN"));
    }
}
