package org.valnonex.solosmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a fresh folder and loads the plugin from target/classes by its plugin.yml. */
abstract class ServerTest {
    /**
     * JUnit gives each test a new folder, so the config and saved data start empty.
     */
    @TempDir
    File folder;
    Server server;
    World world;
    CommandSender console;

    @BeforeEach
    void start() throws Exception {
        // Each start makes a new server and loads the plugin again, and world 0 is the main world.
        server = new Server(folder);
        server.load(new File("target/classes"));
        world = Bukkit.getWorlds().get(0);
        console = Bukkit.getConsoleSender();
    }

    /**
     * Stopping lets the plugin save, which restart and later joins rely on.
     */
    @AfterEach
    void stop() { server.stop(); }

    /** Stops the plugin and starts it again, with the given config.yml when there is one. */
    void restart(String configYml) throws Exception {
        // The plugin stops and saves before the new config is written, and it reads that config
        // when it starts again.
        server.stop();
        // With null, the config the last start wrote is kept.
        if (configYml != null) Files.writeString(configFile().toPath(), configYml);
        start();
    }

    File configFile() { return new File(folder, "plugins/SoloSMP/config.yml"); }

    Player join(String name, double x, double z) { return server.join(name, new Location(world, x, 65, z)); }

    /** A player who joins at (x, 0) and gets the tier from the console. */
    Player joinAtTier(String name, double x, int tier) {
        Player p = join(name, x, 0);
        cmd(console, "solo settier " + name + " " + tier);
        return p;
    }

    void cmd(CommandSender sender, String line) { Bukkit.dispatchCommand(sender, line); }

    <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    PlayerInteractEvent rightClick(Player p) {
        return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand()));
    }

    /** Opens the Nomad Beacon and clicks the slot. */
    InventoryClickEvent click(Player p, int slot) {
        // /solo is run first, so the click targets a freshly opened view.
        cmd(p, "solo");
        return call(new InventoryClickEvent(p.getOpenInventory(), slot));
    }

    /** The lore of a slot of the player's open Beacon, one line. */
    String lore(Player p, int slot) { return String.join("|", p.getOpenInventory().getItem(slot).getItemMeta().getLore()); }

    /** What the Beacon's clock says: time and tier. */
    String clock(Player p) {
        // The menu is reopened so that the lore is current.
        cmd(p, "solo");
        return lore(p, 4);
    }

    void assertHeard(CommandSender who, String part) {
        assertTrue(who.messages.stream().anyMatch(m -> m.contains(part)), part + " not in " + who.messages);
    }

    /**
     * Throws when the sender has received nothing.
     */
    String last(CommandSender who) { return who.messages.get(who.messages.size() - 1); }

    List<Item> items(Material type) {
        List<Item> found = new ArrayList<>();
        for (Entity e : world.getEntities()) if (e instanceof Item i && i.getItemStack().getType() == type) found.add(i);
        return found;
    }

    /** The spot that an event broadcast names. */
    Location announced(String message) {
        // Colour codes are stripped first so the pattern matches the plain coordinates.
        Matcher m = Pattern.compile("X: (-?\\d+), Y: (-?\\d+), Z: (-?\\d+)").matcher(ChatColor.stripColor(message));
        assertTrue(m.find(), message);
        // The coordinates are taken to be in the main world.
        return new Location(world, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }
}
