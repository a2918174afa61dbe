// Stand-in for the Minecraft server that runs a plugin (in the real API org.bukkit.Server is an interface
// that the server implements). It loads a plugin by its plugin.yml, advances ticks, and keeps the worlds,
// players, entities, recipes and commands; its host methods (load, stop, join, quit, pickUp, tick, addWorld)
// play the game's part for the example and the tests.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final List<World> worlds = new ArrayList<>();
    final Map<UUID, Player> players = new LinkedHashMap<>();
    final List<Entity> entities = new ArrayList<>();
    final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final CommandSender console = new CommandSender("CONSOLE", true);
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Starts an empty server in the folder, with one flat NORMAL world. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        addWorld(World.Environment.NORMAL);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public World addWorld(World.Environment environment) {
        World world = new World(environment);
        worlds.add(world);
        return world;
    }

    /** Loads the plugin jar (or classes folder) by its plugin.yml, as the server does, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{path.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        // onLoad is never called here; a real server calls it before onEnable.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), this);
        // Only command names are registered; plugin.yml aliases are ignored here, unlike a real
        // server.
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command.toLowerCase(), new PluginCommand(command));
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plugin, as a server shutting down does. */
    public void stop() {
        // Plugins are disabled in load order here; Bukkit disables them in reverse.
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
        tasks.clear();
    }

    /** Used by BukkitRunnable: the task runs once every tick. */
    public void schedule(Runnable task) { tasks.add(task); }

    /** Advances the server: each tick runs the tasks that are due, and potion effects count down. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (Runnable task : new ArrayList<>(tasks)) task.run();
            for (Entity e : new ArrayList<>(entities)) if (e instanceof LivingEntity living) living.tickEffects();
        }
    }

    /** A player joins at the location, with the UUID an offline-mode server makes from the name. */
    public Player join(String name, Location at) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, at);
        players.put(id, player);
        entities.add(player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        players.remove(player.getUniqueId());
        entities.remove(player);
    }

    /** The player walks over the item: unless the event is cancelled, it goes into the inventory and leaves the world. */
    public boolean pickUp(Player player, Item item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, 0);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        player.getInventory().addItem(item.getItemStack());
        item.remove();
        return true;
    }
}
