/*
 * Time survives quit, rejoin and restart. Quitting while another player is within 100 blocks costs
 * one hour, so 5 hours becomes 4 and stays 4 after restart(null) reloads the saved data.
 */
package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class QuitTest extends ServerTest {
    @Test
    void timeStaysForRejoinAndRestart_lessAnHourWhenAnotherPlayerIsNear() throws Exception {
        Player alex = joinAtTier("Alex", 0, 2);
        server.quit(alex);
        alex = join("Alex", 0, 0);
        assertTrue(clock(alex).startsWith("§75 Hours, 0 Minutes"), lore(alex, 4));

        join("Sam", 100, 0);
        server.tick(100);
        server.quit(alex);
        alex = join("Alex", 5000, 0);
        assertTrue(clock(alex).startsWith("§74 Hours, 0 Minutes"), lore(alex, 4));

        server.quit(alex);
        restart(null);
        alex = join("Alex", 5000, 0);
        assertTrue(clock(alex).startsWith("§74 Hours, 0 Minutes"), lore(alex, 4));
    }
}
