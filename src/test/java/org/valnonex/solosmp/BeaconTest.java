/*
 * Drives the Nomad Beacon menu that "solo" opens, reading its state only through item lore joined
 * with "|". The first test reads the 54-slot view's clock, Death Defiance status, always-active
 * passives and option lore. The second fires clicks and checks which ones change a choice, reopen
 * the view and play which sound, so any change to the lore wording or slot layout breaks both.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

class BeaconTest extends ServerTest {
    @Test
    void showsTimeTierPassivesAndOptionsWithTheChosenSelected() {
        // joinAtTier sets tier 2 from the console, and with the default tier2_seconds of 18000 the
        // clock shows 18000 / 3600 = 5 hours.
        Player alex = joinAtTier("Alex", 0, 2);
        cmd(alex, "solo");
        assertEquals(54, alex.getOpenInventory().getTopInventory().getSize());
        assertTrue(lore(alex, 4).startsWith("§75 Hours, 0 Minutes|§7Current Tier: §e2|"), lore(alex, 4));
        assertEquals("§d§lDeath Defiance", alex.getOpenInventory().getItem(16).getItemMeta().getDisplayName());
        assertTrue(lore(alex, 16).endsWith("§7Status: §aREADY"));
        for (int slot : List.of(10, 12, 14)) assertTrue(lore(alex, slot).startsWith("§d§lAlways Active"));
        // A fresh player starts with the first list of slots selected and the second list offered.
        // The next test shows that picking 21 releases 30, so slots nine apart in one column are
        // one choice.
        for (int slot : List.of(28, 30, 23, 25)) assertTrue(lore(alex, slot).endsWith("SELECTED"), "slot " + slot);
        for (int slot : List.of(19, 21, 32, 34)) assertTrue(lore(alex, slot).endsWith("Click to select."), "slot " + slot);
    }

    @Test
    void clickingAnOptionPicksItAndReopens_aPassiveOnlyRefuses_everyClickIsCancelled() {
        Player alex = join("Alex", 0, 0);
        // A pick cancels the click, opens a new view rather than editing the clicked one (hence
        // assertNotSame), and plays one UI_BUTTON_CLICK.
        InventoryClickEvent pick = click(alex, 21);
        assertTrue(pick.isCancelled());
        assertNotSame(pick.getView(), alex.getOpenInventory());
        assertTrue(lore(alex, 21).endsWith("SELECTED"));
        assertTrue(lore(alex, 30).endsWith("Click to select."));
        assertEquals(Sound.UI_BUTTON_CLICK, alex.sounds.get(0));

        InventoryView open = alex.getOpenInventory();
        // Slot 12 holds a passive: the click is cancelled but the same view stays open and the
        // villager refusal sound follows. Slot 0 is also cancelled.
        InventoryClickEvent passive = call(new InventoryClickEvent(open, 12));
        assertTrue(passive.isCancelled());
        assertSame(open, alex.getOpenInventory());
        assertEquals(List.of(Sound.UI_BUTTON_CLICK, Sound.ENTITY_VILLAGER_NO), alex.sounds);
        assertTrue(call(new InventoryClickEvent(open, 0)).isCancelled());
        // The pick of 21 made earlier still holds after the refused clicks.
        assertFalse(lore(alex, 30).endsWith("SELECTED"));
    }
}
