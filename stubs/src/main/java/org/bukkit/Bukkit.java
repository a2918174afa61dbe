// Stand-in for the Bukkit API (1.21.1): the static entry to the one running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static CommandSender getConsoleSender() { return server.console; }

    public static List<World> getWorlds() { return new ArrayList<>(server.worlds); }

    public static Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(server.players.values()); }

    public static Player getPlayer(UUID id) { return server.players.get(id); }

    /**
     * Only a whole name matches here, ignoring case; Bukkit also accepts the start of a name when
     * no whole name fits.
     */
    public static Player getPlayer(String name) {
        for (Player p : server.players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public static int broadcastMessage(String message) {
        for (Player p : server.players.values()) p.sendMessage(message);
        server.console.sendMessage(message);
        return server.players.size();
    }

    public static boolean addRecipe(Recipe recipe) { return server.recipes.putIfAbsent(recipe.getKey(), recipe) == null; }

    public static Recipe getRecipe(NamespacedKey key) { return server.recipes.get(key); }

    /**
     * The owner is dropped here, while in Bukkit the inventory's getHolder returns it.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }

    public static PluginCommand getPluginCommand(String name) { return server.commands.get(name.toLowerCase()); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
