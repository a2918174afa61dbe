// Stand-in for the Bukkit API (1.21.1): an online player (a class where the real API has an interface).
// It keeps the sounds it hears; chat components arrive as their legacy text.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;

public class Player extends HumanEntity {
    public final List<Sound> sounds = new ArrayList<>();
    private final Spigot spigot = new Spigot();

    public Player(String name, UUID id, Location location) { super(EntityType.PLAYER, id, name, location); }

    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }

    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(BaseComponent component) { Player.this.sendMessage(component.toLegacyText()); }
    }
}
