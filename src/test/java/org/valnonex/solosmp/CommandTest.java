/*
 * Covers "solo settier" and the "solo" tab completer. Tier thresholds come from config.yml, and
 * bad tiers, missing arguments and non-admin senders are refused. Completion offers subcommands,
 * online names, event kinds and tiers to the console, and nothing to a plain player.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    @Test
    void settierGivesTheTiersThresholdFromConfig() throws Exception {
        // restart writes this config before the plugin starts again, so tier 2 means 7200 seconds
        // and the clock shows 7200 / 3600 = 2 hours.
        restart("tiers:\n  tier2_seconds: 7200\n");
        Player alex = joinAtTier("Alex", 0, 2);
        assertEquals("§aTier updated.", last(console));
        assertTrue(clock(alex).startsWith("§72 Hours, 0 Minutes|§7Current Tier: §e2"), lore(alex, 4));
    }

    @Test
    void settierRefusesBadTiersMissingArgumentsAndNonAdmins() {
        Player alex = join("Alex", 0, 0);
        // "x" is not a number, and 0 and 5 fall outside tiers 1 to 4; each gets the same error.
        for (String tier : List.of("x", "0", "5")) {
            cmd(console, "solo settier Alex " + tier);
            assertEquals("§cInvalid tier.", last(console));
        }
        cmd(alex, "solo settier Alex 4");
        assertEquals(List.of("§cNo permission."), alex.messages);
        // The three earlier errors are the console's only messages, so a missing tier sends
        // nothing, and no refused call changed the player's zero time.
        cmd(console, "solo settier Alex");
        assertEquals(3, console.messages.size());
        assertTrue(clock(alex).startsWith("§70 Hours, 0 Minutes"));
    }

    @Test
    void tabCompletesForAdminsOnly() {
        Player alex = join("Alex", 0, 0);
        join("Sam", 5000, 0);
        PluginCommand solo = Bukkit.getPluginCommand("solo");
        assertEquals(List.of("settier", "event"), solo.tabComplete(console, "solo", new String[]{""}));
        // Prefix matching ignores case: "E" still yields "event".
        assertEquals(List.of("event"), solo.tabComplete(console, "solo", new String[]{"E"}));
        assertEquals(List.of("Sam"), solo.tabComplete(console, "solo", new String[]{"settier", "s"}));
        assertEquals(List.of("relic", "apex", "feast", "br", "clear"), solo.tabComplete(console, "solo", new String[]{"event", ""}));
        assertEquals(List.of("1", "2", "3", "4"), solo.tabComplete(console, "solo", new String[]{"settier", "Sam", ""}));
        // A non-admin player gets an empty list at the first argument.
        assertEquals(List.of(), solo.tabComplete(alex, "solo", new String[]{""}));
    }
}
