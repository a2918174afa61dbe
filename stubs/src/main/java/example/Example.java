// The start: an example that plays the host's part with the stand-in server (no real server can be had
// here). It loads the built plugin jar by its plugin.yml, has two players join far apart, runs a few
// commands, advances one minute, prints what the players received and stops the plugin.
package example;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;

public class Example {
    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]).getCanonicalFile();
        File folder = new File(jar.getParentFile(), "example-server");
        Server server = new Server(folder);
        server.load(jar);
        World world = Bukkit.getWorlds().get(0);
        Player alex = server.join("Alex", new Location(world, 0, 65, 0));
        Player sam = server.join("Sam", new Location(world, 1000, 65, 1000));
        alex.setOp(true);
        CommandSender console = Bukkit.getConsoleSender();

        run(console, "solo settier Alex 4");
        run(sam, "solo settier Alex 1");
        server.tick(20 * 60);
        System.out.println("-- one minute later");
        run(alex, "solo");
        run(sam, "solo");
        for (Player p : List.of(alex, sam)) {
            System.out.println("== " + p.getName() + (p.isOp() ? " (op)" : ""));
            p.messages.forEach(m -> System.out.println("  message: " + m));
            for (PotionEffect e : p.getActivePotionEffects()) {
                System.out.println("  effect: " + e.getType() + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() / 20 + " s left)");
            }
            System.out.println("  max health: " + p.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).getBaseValue());
            InventoryView view = p.getOpenInventory();
            System.out.println("  open: " + view.getTitle() + " | " + view.getItem(4).getItemMeta().getDisplayName()
                    + " " + view.getItem(4).getItemMeta().getLore());
        }
        run(console, "solo event feast");
        System.out.println("== console");
        console.messages.forEach(m -> System.out.println("  message: " + m));
        server.stop();
        File config = new File(folder, "plugins/SoloSMP/config.yml");
        System.out.println("== " + config + "\n" + Files.readString(config.toPath()));
    }

    private static void run(CommandSender sender, String command) {
        System.out.println(sender.getName() + " > /" + command);
        Bukkit.dispatchCommand(sender, command);
    }
}
