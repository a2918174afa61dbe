// Stand-in for the Bukkit API (1.21.1).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
    private final Player player;

    /**
     * Drops the quit message that Bukkit keeps.
     */
    public PlayerQuitEvent(Player who, String quitMessage) { this.player = who; }

    public Player getPlayer() { return player; }
}
