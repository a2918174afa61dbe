/*
 * Runs a solo-survival game mode in which each player banks isolation time while no other player
 * is within 200 blocks. Time unlocks four tiers of buffs, and the player picks a perk per tier in
 * a chest GUI. It also runs one rotating server event at a time: a relic carry, a boss, a feast
 * crate, or a queued battle royale. RadarTask moves time between the active counter and a frozen
 * snapshot as players come near each other. ServerEventLoop advances whichever event is current,
 * and the event handlers apply perks, deaths, quits and item use. All of this works on the
 * UUID-keyed maps below, which are loaded from the config's data section on enable and written
 * back on disable.
 */
package org.valnonex.solosmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts as the plugin main class, the event listener and the /solo command handler and completer,
 * all registered to itself in onEnable. Its HashMaps are read and written only from event handlers
 * and runTaskTimer tasks, and both of those run on the server thread.
 */
public class Solosmp extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Active isolation seconds per player. RadarTask adds 5 per run while the player is isolated.
     * When another player comes within 150 blocks, the value is moved into preCombatSnapshot and
     * this is set to 0.
     */
    private final Map<UUID, Long> nomadTime = new HashMap<>();
    /**
     * Seconds frozen while another player is close. They are merged back into nomadTime once the
     * player is beyond 200 blocks again. Save, quit, death and the GUI all use the sum of both
     * maps as the player's real total.
     */
    private final Map<UUID, Long> preCombatSnapshot = new HashMap<>();
    /**
     * Tier 0 to 4, derived from nomadTime by calculateTier each isolated radar run. It is never
     * saved, is removed on quit, and reads as 0 until the next isolated run. Perk handlers gate on
     * this value.
     */
    private final Map<UUID, Integer> currentTier = new HashMap<>();
    /**
     * One perk id per tier, where index 0 holds the tier 1 choice and index 3 the tier 4 choice.
     * Entries missing from the map fall back to HASTE, DAMAGE, REPAIR, FORTUNE.
     */
    private final Map<UUID, String[]> playerChoices = new HashMap<>();
    /**
     * Epoch milliseconds after which Death Defiance can fire again. A missing entry or 0 counts as
     * ready.
     */
    private final Map<UUID, Long> deathDefianceCooldown = new HashMap<>();

    // --- EVENT ENGINE VARIABLES ---
    public enum ActiveEvent { NONE, RELIC_RUN, APEX_VARIANT, GRAND_FEAST, BATTLE_ROYALE_QUEUE, BATTLE_ROYALE_ACTIVE }
    /**
     * Only one event exists at a time. Both the spawner task and the admin command refuse to start
     * a new one unless this is NONE.
     */
    private ActiveEvent currentEvent = ActiveEvent.NONE;
    /**
     * Centre of the current event: the relic drop point, boss spawn, feast chest block or battle
     * royale arena. It is set by spawnEvent.
     */
    private Location eventLocation = null;
    /**
     * UUID of the player holding the relic, or null. It drives the glow and coordinate broadcasts,
     * the glide and pearl bans, and the delivery check.
     */
    private UUID relicCarrier = null;
    private Entity apexBoss = null;
    /**
     * Seconds a single player has held the feast zone. It resets to 0 when two or more players are
     * inside, and keeps its count when nobody is.
     */
    private int feastCaptureTime = 0;

    // Battle Royale Vars
    private int brTimer = 0;
    /**
     * Arena radius in blocks, starting at 50 plus 15 per queued player. It shrinks 1.5 every 5
     * seconds while above 10. From any start, for example 80 with two players, it passes 11 and
     * stops at 9.5.
     */
    private double brRadius = 0;
    /**
     * Players who joined with /solo brjoin. While the fight is active, this is the list of
     * remaining contestants, and extractFromBR removes each one as they leave it.
     */
    private final List<UUID> brQueue = new ArrayList<>();
    /**
     * Where each contestant stood before being teleported into the arena, so extraction can send
     * them back.
     */
    private final Map<UUID, Location> brOriginalLocations = new HashMap<>();

    /**
     * Config defaults and saved player data are loaded before listeners and tasks start, so the
     * first radar run already sees stored times. RadarTask runs every 100 ticks (5 seconds at 20
     * ticks per second), which matches the 5 seconds it adds per run. ServerEventLoop runs each
     * second. The spawner's first run waits one full interval.
     */
    @Override
    public void onEnable() {
        setupConfig();
        loadPlayerData();
        registerRecipes();
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("solo").setExecutor(this);
        getCommand("solo").setTabCompleter(this); 
        
        // The cycle interval defaults to 1 hour
        long interval = getConfig().getLong("events.cycle_interval_ticks", 72000L);
        
        new RadarTask().runTaskTimer(this, 100L, 100L); 
        new ServerEventLoop().runTaskTimer(this, 20L, 20L);
        new EventSpawnerTask().runTaskTimer(this, interval, interval); 
        
        getLogger().info("SoloSMP Booted! Isolation mechanics, Totems, and Battle Royale active.");
    }

    @Override
    public void onDisable() {
        // savePlayerData folds each snapshot into the stored time, so time frozen near other
        // players survives a restart.
        savePlayerData();
        getLogger().info("SoloSMP Disabled. Data safely stored.");
    }

    /**
     * addDefault with copyDefaults(true) writes only keys that are missing and leaves values
     * already in the file alone. Tier thresholds are seconds: 3600 is 1 hour, 18000 is 5 hours,
     * 36000 is 10 hours and 86400 is 24 hours.
     */
    private void setupConfig() {
        FileConfiguration config = getConfig();
        config.addDefault("events.enabled", true);
        config.addDefault("events.cycle_interval_ticks", 72000L); 
        config.addDefault("tiers.tier1_seconds", 3600L); 
        config.addDefault("tiers.tier2_seconds", 18000L); 
        config.addDefault("tiers.tier3_seconds", 36000L); 
        config.addDefault("tiers.tier4_seconds", 86400L); 
        config.options().copyDefaults(true);
        saveConfig();
    }

    /**
     * Both recipes produce items built by the generator methods. Other handlers later recognise
     * these items only by material and exact display name, so the generators and those checks must
     * stay in step.
     */
    private void registerRecipes() {
        NamespacedKey hourKey = new NamespacedKey(this, "hourglass_ascended");
        ShapedRecipe hourRecipe = new ShapedRecipe(hourKey, getHourglassItem());
        hourRecipe.shape("DCD", "CNC", "DCD");
        hourRecipe.setIngredient('D', Material.DIAMOND_BLOCK);
        hourRecipe.setIngredient('C', Material.CLOCK);
        hourRecipe.setIngredient('N', Material.NETHER_STAR);
        Bukkit.addRecipe(hourRecipe);

        NamespacedKey cloakKey = new NamespacedKey(this, "hunters_cloak");
        ShapedRecipe cloakRecipe = new ShapedRecipe(cloakKey, getCloakItem());
        cloakRecipe.shape("OPO", "PCP", "OPO");
        cloakRecipe.setIngredient('O', Material.OBSIDIAN);
        cloakRecipe.setIngredient('P', Material.PHANTOM_MEMBRANE);
        cloakRecipe.setIngredient('C', Material.COMPASS);
        Bukkit.addRecipe(cloakRecipe);
    }

    /**
     * Each key under data must be a UUID string, because UUID.fromString throws on anything else.
     * Missing time or defiance values read as 0, and missing perk ids fall back to the default
     * four. The tier is not stored and is rebuilt by RadarTask.
     */
    private void loadPlayerData() {
        FileConfiguration config = getConfig();
        if (config.contains("data")) {
            for (String key : config.getConfigurationSection("data").getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                nomadTime.put(uuid, config.getLong("data." + key + ".time"));
                
                deathDefianceCooldown.put(uuid, config.getLong("data." + key + ".defiance"));
                
                String[] choices = new String[4];
                choices[0] = config.getString("data." + key + ".t1", "HASTE");
                choices[1] = config.getString("data." + key + ".t2", "DAMAGE");
                choices[2] = config.getString("data." + key + ".t3", "REPAIR");
                choices[3] = config.getString("data." + key + ".t4", "FORTUNE");
                playerChoices.put(uuid, choices);
            }
        }
    }

    private void savePlayerData() {
        FileConfiguration config = getConfig();
        // Clearing the whole data section first means only players present in nomadTime are
        // written back. Anyone absent from that map loses their stored entry.
        config.set("data", null);
        for (UUID uuid : nomadTime.keySet()) {
            long active = nomadTime.getOrDefault(uuid, 0L);
            long snap = preCombatSnapshot.getOrDefault(uuid, 0L);
            // Active time and snapshot are saved as one total, and loading puts that total back
            // into nomadTime only.
            config.set("data." + uuid.toString() + ".time", active + snap); 
            
            config.set("data." + uuid.toString() + ".defiance", deathDefianceCooldown.getOrDefault(uuid, 0L));
            
            String[] choices = playerChoices.getOrDefault(uuid, new String[]{"HASTE", "DAMAGE", "REPAIR", "FORTUNE"});
            config.set("data." + uuid.toString() + ".t1", choices[0]);
            config.set("data." + uuid.toString() + ".t2", choices[1]);
            config.set("data." + uuid.toString() + ".t3", choices[2]);
            config.set("data." + uuid.toString() + ".t4", choices[3]);
        }
        saveConfig();
    }

    // --- ITEM GENERATORS ---
    private ItemStack getHourglassItem() {
        // Right-clicking this item in onInteract adds 18000 seconds (5 hours), matched on its
        // display name.
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§lHourglass of the Ascended");
        List<String> lore = new ArrayList<>(); lore.add("§7A perfectly contained fragment of time."); lore.add("§eRight-Click §7to consume and instantly"); lore.add("§7gain §e5 Hours §7of Isolation Time.");
        // An Unbreaking enchant hidden by HIDE_ENCHANTS gives the item the enchanted glint without
        // listing any enchantment. The other generated items use the same pair.
        meta.setLore(lore); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); item.setItemMeta(meta); return item;
    }

    private ItemStack getCloakItem() {
        ItemStack item = new ItemStack(Material.PHANTOM_MEMBRANE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§8§lHunter's Cloak");
        List<String> lore = new ArrayList<>(); 
        lore.add("§7Hold in your §fOff-Hand §7to mask your presence."); 
        lore.add("");
        lore.add("§c[!] §7Grants immunity to Unity Penalty debuffs.");
        lore.add("§c[!] §7Prevents you from gaining Isolation Time/Buffs.");
        meta.setLore(lore); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); item.setItemMeta(meta); return item;
    }
    
    /**
     * Checked by display name in onPlayerDeath, where one is used up to skip the soul drop and
     * keep the player's time.
     */
    private ItemStack getAmnestyTotemItem() {
        ItemStack item = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§b§lAmnesty Totem");
        List<String> lore = new ArrayList<>(); 
        lore.add("§7A divine insurance policy."); 
        lore.add("§7Preserves your Nomad Time upon death"); 
        lore.add("§7and prevents your soul from being crystallized.");
        lore.add("§cConsumed upon death.");
        meta.setLore(lore); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); item.setItemMeta(meta); return item;
    }
    
    /**
     * Stores the time in the first lore line, and onInteract parses that line back into seconds.
     * For example, 5400 gives "Contains: 5400 Seconds" followed by "(1 Hours, 30 Minutes)".
     */
    private ItemStack getSoulItem(long seconds) {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§d§lCrystallized Soul");
        List<String> lore = new ArrayList<>();
        // This wording must match the text onInteract strips ("Contains: " and " Seconds"). If the
        // two differ, the number no longer parses and the soul can never be absorbed.
        lore.add("§8Contains: " + seconds + " Seconds");
        long hours = seconds / 3600;
        long mins = (seconds % 3600) / 60;
        lore.add("§7(" + hours + " Hours, " + mins + " Minutes)");
        lore.add("");
        lore.add("§dRight-Click §7to absorb this time.");
        meta.setLore(lore); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); item.setItemMeta(meta); return item;
    }

    /**
     * A cloak is any phantom membrane in the off hand whose display name equals the cloak's exact
     * name, formatting codes included. RadarTask uses this to skip both the proximity penalties
     * and time gain.
     */
    private boolean isHoldingCloak(Player p) {
        ItemStack offHand = p.getInventory().getItemInOffHand();
        if (offHand != null && offHand.getType() == Material.PHANTOM_MEMBRANE && offHand.hasItemMeta()) {
            return "§8§lHunter's Cloak".equals(offHand.getItemMeta().getDisplayName());
        }
        return false;
    }

    // --- COMMANDS ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, a player gets the beacon GUI. Console senders get nothing and still
        // return true.
        if (args.length == 0) {
            if (sender instanceof Player p) openBeaconGUI(p);
            return true;
        }

        // Public Joining command for Battle Royales
        if (args[0].equalsIgnoreCase("brjoin")) {
            // brjoin is handled before the permission check, so any player can join. It only works
            // while the event is in its queue phase, and a repeat join is refused instead of
            // adding a duplicate entry.
            if (sender instanceof Player p) {
                if (currentEvent == ActiveEvent.BATTLE_ROYALE_QUEUE) {
                    if (!brQueue.contains(p.getUniqueId())) {
                        brQueue.add(p.getUniqueId());
                        p.sendMessage("§aYou have joined the Battle Royale queue! Prepare for extraction.");
                    } else {
                        p.sendMessage("§cYou are already in the queue.");
                    }
                } else {
                    p.sendMessage("§cThere is no Battle Royale currently queuing.");
                }
            }
            return true;
        }

        // Every subcommand below this point needs solosmp.admin.
        if (!sender.hasPermission("solosmp.admin")) {
            sender.sendMessage("§cNo permission."); return true;
        }

        // Needs exactly three arguments. An offline or unknown player name returns silently with
        // no message.
        if (args[0].equalsIgnoreCase("settier") && args.length == 3) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target != null) {
                int tier;
                try {
                    tier = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    sender.sendMessage("§cInvalid tier.");
                    return true;
                }
                // Sets active time to exactly the tier's threshold, so calculateTier returns the
                // same tier on the next isolated run. For example, tier 2 with defaults gives
                // 18000 seconds. The snapshot is left unchanged.
                long req = 0;
                switch(tier) {
                    case 1 -> req = getConfig().getLong("tiers.tier1_seconds", 3600L);
                    case 2 -> req = getConfig().getLong("tiers.tier2_seconds", 18000L);
                    case 3 -> req = getConfig().getLong("tiers.tier3_seconds", 36000L);
                    case 4 -> req = getConfig().getLong("tiers.tier4_seconds", 86400L);
                    default -> { sender.sendMessage("§cInvalid tier."); return true; }
                }
                nomadTime.put(target.getUniqueId(), req);
                currentTier.put(target.getUniqueId(), tier);
                sender.sendMessage("§aTier updated.");
            }
            return true;
        }

        // "clear" always tears down the current event. Other names start an event only when none
        // is running, and an unknown name or a busy server gives no message.
        if (args[0].equalsIgnoreCase("event") && args.length == 2) {
            String eventName = args[1].toLowerCase();
            if (eventName.equals("clear")) {
                clearEvent();
                sender.sendMessage("§aEvent cleared.");
                return true;
            }
            if (currentEvent == ActiveEvent.NONE) {
                if (eventName.equals("relic")) spawnEvent(ActiveEvent.RELIC_RUN);
                else if (eventName.equals("apex")) spawnEvent(ActiveEvent.APEX_VARIANT);
                else if (eventName.equals("feast")) spawnEvent(ActiveEvent.GRAND_FEAST);
                else if (eventName.equals("br")) spawnEvent(ActiveEvent.BATTLE_ROYALE_QUEUE);
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Non-admins get no suggestions at all, so brjoin is never suggested to them.
        if (!sender.hasPermission("solosmp.admin")) return completions;

        // Suggest main commands
        if (args.length == 1) {
            completions.add("settier");
            completions.add("event");
        } 
        // Suggest player names for /solo settier
        else if (args.length == 2 && args[0].equalsIgnoreCase("settier")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                completions.add(p.getName());
            }
        } 
        // Suggest event types for /solo event
        else if (args.length == 2 && args[0].equalsIgnoreCase("event")) {
            completions.add("relic");
            completions.add("apex");
            completions.add("feast");
            completions.add("br");
            completions.add("clear");
        } 
        // Suggest tier numbers for /solo settier <player>
        else if (args.length == 3 && args[0].equalsIgnoreCase("settier")) {
            completions.add("1"); completions.add("2"); completions.add("3"); completions.add("4");
        }

        // Filter out completions based on what the admin has already typed
        List<String> filtered = new ArrayList<>();
        // Keeps only suggestions starting with the last typed argument, ignoring case. For
        // example, "se" at the first position leaves "settier".
        String lw = args[args.length - 1].toLowerCase();
        for (String s : completions) {
            if (s.toLowerCase().startsWith(lw)) filtered.add(s);
        }
        return filtered;
    }
    
    /**
     * Examples: 5400 gives "1h 30m", 3600 gives "1 Hour", 86400 gives "24 Hours", 90 gives "1 Min"
     * and 45 gives "45s". Leftover seconds are dropped once an hour or minute is shown.
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600; 
        long mins = (seconds % 3600) / 60;
        if (hours > 0 && mins > 0) return hours + "h " + mins + "m"; 
        else if (hours > 0) return hours + " Hour" + (hours > 1 ? "s" : ""); 
        else if (mins > 0) return mins + " Min" + (mins > 1 ? "s" : ""); 
        return seconds + "s";
    }

    /**
     * Builds a 54-slot view. Its title is the only way onInventoryClick recognises it. Slots 10,
     * 12, 14 and 16 show the fixed tier passives. Slots 19/28, 21/30, 23/32 and 25/34 are the two
     * perk options for tiers 1 to 4, in that order.
     */
    private void openBeaconGUI(Player p) {
        Inventory inv = Bukkit.createInventory(null, 54, "§8§lNomad Beacon");
        // Shows active time plus snapshot, so time frozen near other players still counts in the
        // display.
        UUID uuid = p.getUniqueId(); long time = nomadTime.getOrDefault(uuid, 0L) + preCombatSnapshot.getOrDefault(uuid, 0L);
        // computeIfAbsent stores the default array, so later perk checks that use
        // playerChoices.get find an entry for this player.
        String[] choices = playerChoices.computeIfAbsent(uuid, k -> new String[]{"HASTE", "DAMAGE", "REPAIR", "FORTUNE"});
        
        String t1Desc = "Tier 1 (" + formatTime(getConfig().getLong("tiers.tier1_seconds", 3600L)) + ")";
        String t2Desc = "Tier 2 (" + formatTime(getConfig().getLong("tiers.tier2_seconds", 18000L)) + ")";
        String t3Desc = "Tier 3 (" + formatTime(getConfig().getLong("tiers.tier3_seconds", 36000L)) + ")";
        String t4Desc = "Tier 4 (" + formatTime(getConfig().getLong("tiers.tier4_seconds", 86400L)) + ")";
        
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE); ItemMeta gMeta = glass.getItemMeta(); gMeta.setDisplayName(" "); glass.setItemMeta(gMeta);
        // Fills every slot with unnamed glass first. The item placements below then overwrite
        // their own slots.
        for (int i = 0; i < 54; i++) inv.setItem(i, glass);

        ItemStack clock = new ItemStack(Material.CLOCK); ItemMeta cmeta = clock.getItemMeta(); cmeta.setDisplayName("§6§lYour Isolation Time");
        long hours = time / 3600; long mins = (time % 3600) / 60;
        // The tier here comes from the combined total. It can differ from currentTier, which is 0
        // while another player is close.
        List<String> cLore = new ArrayList<>(); cLore.add("§7" + hours + " Hours, " + mins + " Minutes"); cLore.add("§7Current Tier: §e" + calculateTier(time)); cLore.add("§o§8(Time safely snapshots during combat)");
        cmeta.setLore(cLore); clock.setItemMeta(cmeta); inv.setItem(4, clock);

        inv.setItem(10, createPassive(Material.ENDER_EYE, "§d§lNight Owl", t1Desc, "§7Permanent Night Vision."));
        inv.setItem(12, createPassive(Material.GOLDEN_APPLE, "§d§lVitality", t2Desc, "§7Permanent +2 Max Hearts."));
        inv.setItem(14, createPassive(Material.HEART_OF_THE_SEA, "§d§lAmphibious", t3Desc, "§7Permanent Water Breathing & Dolphin's Grace."));
        
        // Ready when the current time is past the stored expiry. A missing entry (0) always shows
        // ready.
        long cd = deathDefianceCooldown.getOrDefault(uuid, 0L);
        String defStatus = System.currentTimeMillis() > cd ? "§aREADY" : "§cON COOLDOWN";
        // The newline is split into separate lore lines by createPassive.
        inv.setItem(16, createPassive(Material.TOTEM_OF_UNDYING, "§d§lDeath Defiance", t4Desc, "§7A built-in Totem of Undying effect.\n§7Status: " + defStatus));

        inv.setItem(19, createOption(Material.SUGAR, "§bSpeed I", t1Desc, "§7Grants permanent Speed I.", choices[0].equals("SPEED")));
        inv.setItem(28, createOption(Material.GOLDEN_PICKAXE, "§eHaste I", t1Desc, "§7Grants permanent Haste I.", choices[0].equals("HASTE")));

        inv.setItem(21, createOption(Material.GHAST_TEAR, "§dRegeneration I", t2Desc, "§7Grants permanent Regeneration I.", choices[1].equals("REGEN")));
        inv.setItem(30, createOption(Material.IRON_SWORD, "§c+10% Damage", t2Desc, "§7Increases all melee damage dealt by 10%.", choices[1].equals("DAMAGE")));

        inv.setItem(23, createOption(Material.ANVIL, "§7Passive Repair", t3Desc, "§7Repairs 1 durability on equipped armor/tools every 30s.", choices[2].equals("REPAIR")));
        inv.setItem(32, createOption(Material.COOKED_BEEF, "§6Sustenance", t3Desc, "§775% chance to completely cancel natural hunger loss.", choices[2].equals("SUSTENANCE")));

        inv.setItem(25, createOption(Material.DIAMOND, "§bFortune's Favor", t4Desc, "§720% chance for blocks and mobs to drop double loot.", choices[3].equals("FORTUNE")));
        inv.setItem(34, createOption(Material.MAGMA_CREAM, "§6Fire Resistance", t4Desc, "§7Grants permanent Fire Resistance.", choices[3].equals("FIRE_RES")));

        p.openInventory(inv);
    }

    private ItemStack createPassive(Material mat, String name, String tierDesc, String effectDesc) {
        ItemStack item = new ItemStack(mat); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name);
        List<String> lore = new ArrayList<>(); lore.add("§d§lAlways Active"); lore.add("§7Unlocks at: §e" + tierDesc); lore.add("");
        // A lore list holds one entry per line, so embedded newlines are split into separate
        // entries.
        for (String line : effectDesc.split("\n")) lore.add(line);
        meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        meta.setLore(lore); item.setItemMeta(meta); return item;
    }

    private ItemStack createOption(Material mat, String name, String tierDesc, String effectDesc, boolean isSelected) {
        ItemStack item = new ItemStack(mat); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name);
        List<String> lore = new ArrayList<>(); lore.add("§7Unlocks at: §e" + tierDesc); lore.add(""); lore.add(effectDesc); lore.add("");
        // Only the chosen option gets the hidden-enchant glint and the SELECTED line.
        if (isSelected) { lore.add("§a§l▶ SELECTED"); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); } 
        else { lore.add("§eClick to select."); }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES); meta.setLore(lore); item.setItemMeta(meta); return item;
    }

    /**
     * Matches the beacon view by exact title and cancels every click in it, including clicks in
     * the player's own inventory section. Raw slots 0 to 53 are the GUI. Passive slots only play a
     * refusal sound. A perk change reopens the GUI so the highlight moves to the new choice.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (e.getView().getTitle().equals("§8§lNomad Beacon")) {
            e.setCancelled(true); if (e.getCurrentItem() == null) return;
            Player p = (Player) e.getWhoClicked(); String[] choices = playerChoices.computeIfAbsent(p.getUniqueId(), k -> new String[]{"HASTE", "DAMAGE", "REPAIR", "FORTUNE"});
            int slot = e.getRawSlot(); boolean changed = false;
            // Passive slots cannot be selected, so the click returns before any perk is changed.
            if (slot == 10 || slot == 12 || slot == 14 || slot == 16) { p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); return; }
            if (slot == 19) { choices[0] = "SPEED"; changed = true; } else if (slot == 28) { choices[0] = "HASTE"; changed = true; }
            else if (slot == 21) { choices[1] = "REGEN"; changed = true; } else if (slot == 30) { choices[1] = "DAMAGE"; changed = true; }
            else if (slot == 23) { choices[2] = "REPAIR"; changed = true; } else if (slot == 32) { choices[2] = "SUSTENANCE"; changed = true; }
            else if (slot == 25) { choices[3] = "FORTUNE"; changed = true; } else if (slot == 34) { choices[3] = "FIRE_RES"; changed = true; }
            if (changed) { p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); openBeaconGUI(p); }
        }
    }

    /**
     * Handles the consumables, recognised only by display name, for right-clicks in the air or on
     * a block. The interaction is cancelled so the base item does nothing of its own.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = e.getItem(); if (item == null || !item.hasItemMeta()) return;

        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        String name = item.getItemMeta().getDisplayName();

        // The hourglass always adds 18000 seconds to active time, even while the player is near
        // others. The next radar run may then move that time into the snapshot.
        if (name.equals("§6§lHourglass of the Ascended")) {
            e.setCancelled(true); item.setAmount(item.getAmount() - 1); 
            long t = nomadTime.getOrDefault(uuid, 0L) + 18000L; nomadTime.put(uuid, t);
            p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1f);
            p.sendMessage("§a§lYou consumed synthetic time! (+5 Hours)");
        } 
        else if (name.equals("§d§lCrystallized Soul")) {
            e.setCancelled(true);
            List<String> lore = item.getItemMeta().getLore();
            if (lore != null && !lore.isEmpty()) {
                String timeStr = ChatColor.stripColor(lore.get(0)).replace("Contains: ", "").replace(" Seconds", "");
                try {
                    long stolenTime = Long.parseLong(timeStr);
                    // The stack is shrunk only after the parse succeeds. If the text is malformed,
                    // the catch ends the method, so the soul is neither used up nor credited.
                    item.setAmount(item.getAmount() - 1);
                    long t = nomadTime.getOrDefault(uuid, 0L) + stolenTime; nomadTime.put(uuid, t);
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                    p.sendMessage("§d§lYou absorbed a Nomad's Soul! (+ " + stolenTime + " seconds)");
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * During an active battle royale, any hit that would leave a contestant at 10 health or less
     * (5 hearts) is cancelled and the player is extracted as eliminated. For example, 14 health
     * taking 5 damage would reach 9 and triggers elimination.
     */
    @EventHandler 
    public void onBREDamage(EntityDamageEvent e) { 
        if (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE && e.getEntity() instanceof Player p && brQueue.contains(p.getUniqueId())) {
            if (p.getHealth() - e.getFinalDamage() <= 10.0) {
                e.setCancelled(true);
                extractFromBR(p, false);
            }
        }
    }

    /**
     * Uses up one Amnesty Totem from the first matching stack to keep all time. Without one, the
     * combined active and snapshot time drops as a Crystallized Soul and the player's time and
     * tier reset to 0. A relic carrier's relic is handled separately below.
     */
    @EventHandler 
    public void onPlayerDeath(PlayerDeathEvent e) { 
        Player p = e.getEntity(); 
        UUID uuid = p.getUniqueId();
        
        boolean hasAmnesty = false;
        // Stops at the first matching stack, so only one totem is used even if several are
        // carried.
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null && item.hasItemMeta() && "§b§lAmnesty Totem".equals(item.getItemMeta().getDisplayName())) {
                item.setAmount(item.getAmount() - 1);
                hasAmnesty = true;
                break;
            }
        }

        if (hasAmnesty) {
            p.getWorld().playSound(p.getLocation(), Sound.ITEM_TOTEM_USE, 1f, 1f);
            p.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, p.getLocation(), 100, 0.5, 1, 0.5, 0.5); 
            p.sendMessage("§b§lAmnesty Totem activated! §fYour Nomad Time has been preserved and no soul was dropped.");
        } else {
            long active = nomadTime.getOrDefault(uuid, 0L);
            long snap = preCombatSnapshot.getOrDefault(uuid, 0L);
            long totalTimeToDrop = active + snap;
            
            // A player with no banked time drops no soul and keeps their state.
            if (totalTimeToDrop > 0) { 
                ItemStack soul = getSoulItem(totalTimeToDrop);
                p.getWorld().dropItemNaturally(p.getLocation(), soul); 
                nomadTime.put(uuid, 0L); 
                preCombatSnapshot.put(uuid, 0L); 
                currentTier.put(uuid, 0); 
                p.sendMessage("§c§lYou died and your Isolation Time crystallized into a Soul.");
            }
        }

        // The relic is removed from the death drops because dropRelic drops it itself from the
        // inventory and broadcasts the location. Without this removal, the relic could appear
        // twice.
        if (uuid.equals(relicCarrier)) { e.getDrops().removeIf(i -> i.getType() == Material.NETHER_STAR && i.hasItemMeta() && i.getItemMeta().getDisplayName().equals("§6§lThe Fallen Relic")); dropRelic(p); }
    }

    /**
     * Releases the relic and any battle royale spot before saving. If any non-spectator is within
     * 200 blocks (40000 squared) in the same world, leaving costs 3600 seconds, with a floor of 0.
     * For example, 5000 seconds becomes 1400 and 2000 becomes 0.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        
        if (uuid.equals(relicCarrier)) dropRelic(p);
        if (brQueue.contains(uuid)) extractFromBR(p, false);

        // Uses the combined total, so snapshot time is kept rather than lost on logout.
        long time = nomadTime.getOrDefault(uuid, 0L) + preCombatSnapshot.getOrDefault(uuid, 0L);
        boolean combatLog = false;

        for (Player other : p.getWorld().getPlayers()) {
            if (!other.equals(p) && other.getGameMode() != GameMode.SPECTATOR) {
                if (other.getLocation().distanceSquared(p.getLocation()) <= 40000) {
                    combatLog = true; break;
                }
            }
        }
        
        if (combatLog) time = Math.max(0, time - 3600L);

        // Writes this one player's time straight to the config right away, without waiting for
        // onDisable.
        getConfig().set("data." + uuid + ".time", time);
        saveConfig();

        // The snapshot is merged into nomadTime, and the tier is dropped until the next isolated
        // radar run after the player returns.
        nomadTime.put(uuid, time); preCombatSnapshot.remove(uuid); currentTier.remove(uuid);
    }

    /**
     * Death Defiance for tier 4 players: it triggers only when the damage would take health to 0
     * or below and the cooldown has passed. Contestants in an active battle royale are excluded,
     * so their elimination path applies instead.
     */
    @EventHandler 
    public void onFatalDamage(EntityDamageEvent e) { 
        if (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE && brQueue.contains(e.getEntity().getUniqueId())) return;

        if (e.getEntity() instanceof Player p) {
            if (p.getHealth() - e.getFinalDamage() <= 0 && currentTier.getOrDefault(p.getUniqueId(), 0) >= 4) {
                long cd = deathDefianceCooldown.getOrDefault(p.getUniqueId(), 0L);
                if (System.currentTimeMillis() > cd) {
                    e.setCancelled(true); 
                    p.setHealth(1.0); 
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1)); 
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 1)); 
                    p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1)); 
                    p.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0));
                    
                    p.getWorld().playSound(p.getLocation(), Sound.ITEM_TOTEM_USE, 1f, 1f);
                    p.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, p.getLocation(), 100, 0.5, 1, 0.5, 0.5);
                    
                    // Sets the cooldown expiry to one hour (3,600,000 ms) from now. The GUI status
                    // and this check both compare against it.
                    deathDefianceCooldown.put(p.getUniqueId(), System.currentTimeMillis() + (3600 * 1000L));
                    p.sendMessage("§d§lDeath Defiance activated! §fYou have cheated death. (1 Hour Cooldown)");
                }
            }
        }
    }

    /**
     * Runs only when food would drop, for tier 3 or higher with the SUSTENANCE perk. nextDouble is
     * in [0,1), so the loss is cancelled about 75% of the time.
     */
    @EventHandler public void onHunger(FoodLevelChangeEvent e) { if (e.getEntity() instanceof Player p && e.getFoodLevel() < p.getFoodLevel() && currentTier.getOrDefault(p.getUniqueId(), 0) >= 3) { String[] choices = playerChoices.get(p.getUniqueId()); if (choices != null && choices[2].equals("SUSTENANCE") && ThreadLocalRandom.current().nextDouble() <= 0.75) e.setCancelled(true); } }
    /**
     * Only applies when the damager itself is the player, so projectiles, whose damager is the
     * projectile entity, are not boosted. With tier 2 or higher and DAMAGE, 7 damage becomes 7.7.
     * It applies against any entity, including players.
     */
    @EventHandler public void onDamage(EntityDamageByEntityEvent e) { if (e.getDamager() instanceof Player p && currentTier.getOrDefault(p.getUniqueId(), 0) >= 2) { String[] choices = playerChoices.get(p.getUniqueId()); if (choices != null && choices[1].equals("DAMAGE")) { e.setDamage(e.getDamage() * 1.10); } } }

    /**
     * Contestants in an active battle royale cannot break blocks. Otherwise a tier 4 FORTUNE
     * player has a 20% chance of an extra copy of the block's drops, worked out for the main-hand
     * tool, on top of the normal drops.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        if (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE && brQueue.contains(e.getPlayer().getUniqueId())) {
            e.setCancelled(true); return; 
        }

        // Skips breaks already cancelled by another handler and breaks that drop nothing, so the
        // bonus never goes beyond the normal loot.
        if (e.isCancelled() || !e.isDropItems()) return; 
        Player p = e.getPlayer();
        if (currentTier.getOrDefault(p.getUniqueId(), 0) >= 4) {
            String[] choices = playerChoices.get(p.getUniqueId());
            if (choices != null && choices[3].equals("FORTUNE")) {
                if (ThreadLocalRandom.current().nextDouble() <= 0.20) {
                    for (ItemStack drop : e.getBlock().getDrops(p.getInventory().getItemInMainHand(), p)) e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), drop);
                    p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.3f, 1.5f);
                }
            }
        }
    }

    /**
     * During a relic run, picking up the named Nether Star makes the picker the carrier and
     * announces it to the server.
     */
    @EventHandler
    public void onRelicPickup(EntityPickupItemEvent e) {
        if (currentEvent == ActiveEvent.RELIC_RUN && e.getEntity() instanceof Player p) {
            ItemStack item = e.getItem().getItemStack(); if (item.getType() != Material.NETHER_STAR || !item.hasItemMeta()) return;
            if (item.getItemMeta().getDisplayName().equals("§6§lThe Fallen Relic")) {
                relicCarrier = p.getUniqueId(); Bukkit.broadcastMessage("§c§l[CTF] §f" + p.getName() + " §ehas picked up the Relic! Their coordinates are now exposed. Hunt them down!");
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
            }
        }
    }

    /**
     * Any glide toggle by the carrier is cancelled.
     */
    @EventHandler
    public void onElytra(EntityToggleGlideEvent e) {
        if (e.getEntity() instanceof Player p && p.getUniqueId().equals(relicCarrier)) { e.setCancelled(true); p.sendMessage("§cThe weight of the Relic prevents you from flying!"); }
    }

    /**
     * Also registered on PlayerInteractEvent, separately from onInteract. It blocks right-clicking
     * an ender pearl while the player carries the relic.
     */
    @EventHandler
    public void onEnderPearl(PlayerInteractEvent e) {
        if (e.getPlayer().getUniqueId().equals(relicCarrier) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
            if (e.getItem() != null && e.getItem().getType() == Material.ENDER_PEARL) { e.setCancelled(true); e.getPlayer().sendMessage("§cThe Relic disrupts teleportation magic!"); }
        }
    }

    /**
     * When the tracked boss dies, it drops an Amnesty Totem and has a 0.5% chance of a Sharpness 7
     * blade. The true flag allows a level above the normal enchantment cap. The event then ends.
     */
    @EventHandler
    public void onBossDeath(EntityDeathEvent e) {
        if (currentEvent == ActiveEvent.APEX_VARIANT && apexBoss != null && e.getEntity().getUniqueId().equals(apexBoss.getUniqueId())) {
            Bukkit.broadcastMessage("§a§l[BOSS DEFEATED] §eThe Apex Variant has been slain!"); e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), getAmnestyTotemItem());
            if (ThreadLocalRandom.current().nextDouble() <= 0.005) {
                ItemStack ultimateLoot = new ItemStack(Material.NETHERITE_SWORD); ItemMeta meta = ultimateLoot.getItemMeta(); meta.setDisplayName("§d§lBlade of the Apex"); meta.addEnchant(Enchantment.SHARPNESS, 7, true); ultimateLoot.setItemMeta(meta); e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), ultimateLoot);
                Bukkit.broadcastMessage("§d§lA legendary artifact dropped from the Boss!");
            }
            currentEvent = ActiveEvent.NONE; apexBoss = null;
        }
        // Runs for every player kill, boss or not, except villagers. A tier 4 FORTUNE killer has a
        // 20% chance to drop a second copy of every item in the death drops.
        if (e.getEntity().getKiller() != null && e.getEntity().getType() != EntityType.VILLAGER) {
            Player p = e.getEntity().getKiller();
            if (currentTier.getOrDefault(p.getUniqueId(), 0) >= 4) {
                String[] choices = playerChoices.get(p.getUniqueId());
                if (choices != null && choices[3].equals("FORTUNE") && ThreadLocalRandom.current().nextDouble() <= 0.20) for (ItemStack drop : e.getDrops()) p.getWorld().dropItemNaturally(e.getEntity().getLocation(), drop);
            }
        }
    }

    /**
     * Drops the first relic stack found. Inventory.remove deletes every stack equal to it before
     * it is dropped at the player's feet. The carrier is cleared and the location broadcast even
     * if no relic is found.
     */
    private void dropRelic(Player p) {
        for (ItemStack item : p.getInventory().getContents()) { if (item != null && item.getType() == Material.NETHER_STAR && item.hasItemMeta() && item.getItemMeta().getDisplayName().equals("§6§lThe Fallen Relic")) { p.getInventory().remove(item); p.getWorld().dropItemNaturally(p.getLocation(), item); break; } }
        relicCarrier = null; Bukkit.broadcastMessage("§c§l[CTF] §eThe Relic Carrier has dropped the flag at §fX: " + p.getLocation().getBlockX() + ", Y: " + p.getLocation().getBlockY() + ", Z: " + p.getLocation().getBlockZ() + "!");
    }

    /**
     * Runs every 100 ticks. Isolation zones use squared distances: within 150 blocks (22500) is
     * Unity, 150 to 200 blocks (40000) pulses the player's position, and beyond that time is
     * gained. Spectators are skipped, so their values are left untouched.
     */
    private class RadarTask extends BukkitRunnable {
        /**
         * Counts runs. Every second run (10 s) sends the glowing pulse, and every sixth run (30 s)
         * triggers the passive repair.
         */
        private int cycle = 0;
        @Override public void run() {
            cycle++; boolean isPulseCycle = (cycle % 2 == 0);

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getGameMode() == GameMode.SPECTATOR) continue;
                UUID uuid = p.getUniqueId();
                boolean isHunter = isHoldingCloak(p);
                boolean isBRActive = (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE && brQueue.contains(uuid));
                
                // The End gives no time or buffs. Max health goes back to 20 and the tier to 0,
                // except for battle royale contestants.
                if (p.getWorld().getEnvironment() == World.Environment.THE_END) { 
                    if (!isBRActive) currentTier.put(uuid, 0); 
                    resetHealth(p); 
                    continue; 
                }

                // Starts at Double.MAX_VALUE, so a player alone in the world always falls into the
                // isolated branch.
                double closestDistSq = Double.MAX_VALUE;
                for (Player other : p.getWorld().getPlayers()) {
                    if (!other.equals(p) && other.getGameMode() != GameMode.SPECTATOR) {
                        // In an active battle royale, other contestants do not count as nearby.
                        // Once in the fight, isBRActive also skips both proximity branches.
                        if (isBRActive && brQueue.contains(other.getUniqueId())) continue; 

                        double dSq = p.getLocation().distanceSquared(other.getLocation());
                        if (dSq < closestDistSq) closestDistSq = dSq;
                    }
                }

                if (closestDistSq <= 22500 && !isBRActive) { 
                    resetHealth(p); 
                    long active = nomadTime.getOrDefault(uuid, 0L);
                    
                    // Moves all active time into the snapshot, adding to any already frozen, so it
                    // can be restored when the player leaves. Cloak holders keep their active time
                    // here.
                    if (active > 0 && !isHunter) { 
                        preCombatSnapshot.put(uuid, preCombatSnapshot.getOrDefault(uuid, 0L) + active); 
                        nomadTime.put(uuid, 0L); 
                        currentTier.put(uuid, 0); 
                    }
                    // Within 30 blocks of a living villager, the active time is zeroed. For a
                    // non-cloak player that time was already moved to the snapshot, but a cloak
                    // holder's unsnapshotted time is discarded.
                    if (isNearSanctuary(p)) { nomadTime.put(uuid, 0L); currentTier.put(uuid, 0); } 
                    else if (!isHunter) { 
                        // 120 ticks is 6 seconds, longer than the 5-second period, so the debuffs
                        // carry over between runs. The flags hide particles but show the effect
                        // icon.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 120, 0, false, false, true)); 
                        p.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 120, 0, false, false, true)); 
                    } 
                } else if (closestDistSq <= 40000 && !isBRActive) { 
                    if (isPulseCycle && !uuid.equals(relicCarrier) && !isHunter) { 
                        p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, false, false, true)); 
                        p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1f, 1f); 
                    }
                } else {
                    // Cloak holders skip this whole branch, so they neither restore or gain time
                    // nor receive buffs.
                    if (!isHunter) {
                        if (!isBRActive) {
                            long snap = preCombatSnapshot.getOrDefault(uuid, 0L);
                            if (snap > 0) { nomadTime.put(uuid, nomadTime.getOrDefault(uuid, 0L) + snap); preCombatSnapshot.remove(uuid); p.sendMessage("§aYou have escaped Unity. Your Isolation Time has been restored."); }
                        }

                        if (!isBRActive) {
                            // Adds 5 seconds per 5-second run. For example, 3595 becomes 3600,
                            // which is tier 1 with the default thresholds.
                            long time = nomadTime.getOrDefault(uuid, 0L) + 5; 
                            nomadTime.put(uuid, time); currentTier.put(uuid, calculateTier(time));
                        }

                        int tier = currentTier.getOrDefault(uuid, 0);
                        // The relic carrier gets no tier buffs while holding it. Battle royale
                        // contestants still get the buffs of their stored tier.
                        if (!uuid.equals(relicCarrier)) applyBuffs(p, tier);
                    }
                }
            }
        }

        /**
         * Only writes the base max health when it differs from 20, so an unchanged value is not
         * set again every run.
         */
        private void resetHealth(Player p) { if (p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() != 20.0) p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20.0); }

        /**
         * Tiers stack, so tier 3 also applies the tier 1 and 2 effects. Night Vision lasts 400
         * ticks and the others 120, each refreshed every 5-second run.
         */
        private void applyBuffs(Player p, int tier) {
            String[] choices = playerChoices.computeIfAbsent(p.getUniqueId(), k -> new String[]{"HASTE", "DAMAGE", "REPAIR", "FORTUNE"});
            if (tier >= 1) { p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 400, 0, false, false, false)); if (choices[0].equals("SPEED")) p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 0, false, false, false)); else p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 120, 0, false, false, false)); }
            // A base max health of 24 is the +2 hearts from Vitality. Any tier below 2 puts it
            // back to 20.
            if (tier >= 2) { if (p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() != 24.0) p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(24.0); if (choices[1].equals("REGEN")) p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 120, 0, false, false, false)); } else { resetHealth(p); }
            // Repair runs only on every sixth radar run (30 s), on the four armour slots and both
            // hands.
            if (tier >= 3) { p.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 120, 0, false, false, false)); p.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 120, 0, false, false, false)); if (choices[2].equals("REPAIR") && (cycle % 6 == 0)) { repairItem(p.getInventory().getHelmet()); repairItem(p.getInventory().getChestplate()); repairItem(p.getInventory().getLeggings()); repairItem(p.getInventory().getBoots()); repairItem(p.getInventory().getItemInMainHand()); repairItem(p.getInventory().getItemInOffHand()); } }
            if (tier >= 4) { if (choices[3].equals("FIRE_RES")) p.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 120, 0, false, false, false)); }
        }

        /**
         * Takes one point of damage off items that have damage, and skips empty slots and items
         * without metadata.
         */
        private void repairItem(ItemStack item) { if (item == null || !item.hasItemMeta()) return; ItemMeta meta = item.getItemMeta(); if (meta instanceof Damageable dmg) { if (dmg.hasDamage() && dmg.getDamage() > 0) { dmg.setDamage(dmg.getDamage() - 1); item.setItemMeta(dmg); } } }
    }

    /**
     * Runs once per second and advances whichever event is current. The tick counter paces the
     * arena shrink (every 5 s) and the relic coordinate broadcast (every 30 s).
     */
    private class ServerEventLoop extends BukkitRunnable {
        private int tick = 0;

        @Override public void run() {
            tick++;
            if (currentEvent == ActiveEvent.NONE) return;

            if (currentEvent == ActiveEvent.BATTLE_ROYALE_QUEUE) {
                brTimer++;
                // After 60 seconds of queueing the queue closes. Fewer than 2 joined players
                // cancels the event.
                if (brTimer >= 60) { 
                    if (brQueue.size() < 2) {
                        Bukkit.broadcastMessage("§c§l[BATTLE ROYALE] §eNot enough players joined. The event has been cancelled.");
                        brQueue.clear();
                        currentEvent = ActiveEvent.NONE;
                    } else {
                        // For example, 4 queued players gives a radius of 50 + 4 × 15 = 110.
                        brRadius = 50 + (brQueue.size() * 15); 
                        Bukkit.broadcastMessage("§a§l[BATTLE ROYALE] §eThe Arena is locked. Let the Apex Stand begin!");
                        
                        for (UUID id : brQueue) {
                            Player p = Bukkit.getPlayer(id);
                            if (p != null) {
                                brOriginalLocations.put(id, p.getLocation());
                                
                                double angle = ThreadLocalRandom.current().nextDouble() * 2 * Math.PI;
                                // The random angle and a radius chosen uniformly up to 5 blocks
                                // inside the edge place each player within the arena. A uniform
                                // radius makes points near the centre more likely. Players are
                                // placed one above the highest block.
                                double r = ThreadLocalRandom.current().nextDouble() * (brRadius - 5);
                                int px = (int)(eventLocation.getX() + Math.cos(angle) * r);
                                int pz = (int)(eventLocation.getZ() + Math.sin(angle) * r);
                                int py = eventLocation.getWorld().getHighestBlockYAt(px, pz) + 1;
                                
                                p.teleport(new Location(eventLocation.getWorld(), px, py, pz));
                                // Adventure mode stops normal block breaking and placing for the
                                // fight. onBlockBreak also cancels any block breaks.
                                p.setGameMode(GameMode.ADVENTURE);
                                
                                // Absorption amplifier 4 is level V, 20 extra health points,
                                // lasting 99999 ticks. extractFromBR removes it along with all
                                // other effects.
                                p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 99999, 4, false, false, false));
                                p.sendMessage("§c§lWARNING: §eIf your health drops to 5 hearts, you will be eliminated!");
                            }
                        }
                        currentEvent = ActiveEvent.BATTLE_ROYALE_ACTIVE;
                    }
                }
            }

            else if (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE) {
                // One remaining contestant wins and is extracted with rewards. Extracting the last
                // entry empties the queue, which ends the event.
                if (brQueue.size() == 1) {
                    Player winner = Bukkit.getPlayer(brQueue.get(0));
                    if (winner != null) extractFromBR(winner, true);
                    return;
                }

                // Shrinks the arena by 1.5 blocks every fifth second and stops once the radius is
                // 10 or less.
                if (tick % 5 == 0 && brRadius > 10) {
                    brRadius -= 1.5;
                }

                World w = eventLocation.getWorld();
                // Draws the border as 72 flame particles, one every 5 degrees, one block above the
                // centre's height.
                for (int degree = 0; degree < 360; degree += 5) {
                    double radians = Math.toRadians(degree);
                    double px = eventLocation.getX() + Math.cos(radians) * brRadius;
                    double pz = eventLocation.getZ() + Math.sin(radians) * brRadius;
                    w.spawnParticle(Particle.FLAME, px, eventLocation.getY() + 1, pz, 1, 0, 0, 0, 0);
                }

                // Works on a copy because extractFromBR removes entries from brQueue. Only
                // horizontal distance from the centre counts, and being in another world also
                // counts as outside. Players outside get Wither II and Blindness for 2 seconds,
                // renewed each second.
                for (UUID id : new ArrayList<>(brQueue)) {
                    Player p = Bukkit.getPlayer(id);
                    if (p != null) {
                        double dist2D = Math.sqrt(Math.pow(p.getLocation().getX() - eventLocation.getX(), 2) + Math.pow(p.getLocation().getZ() - eventLocation.getZ(), 2));
                        if (!p.getWorld().equals(w) || dist2D > brRadius) {
                            p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 40, 1));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
                            p.sendMessage("§c§lRETURN TO THE ARENA!");
                        }
                    } else {
                        extractFromBR(Bukkit.getPlayer(id), false); 
                    }
                }
            }

            if (currentEvent == ActiveEvent.RELIC_RUN && relicCarrier != null) {
                Player p = Bukkit.getPlayer(relicCarrier);
                // The carrier's glow, Speed and Strength last 40 ticks and are renewed each
                // second. If the carrier is offline or dead, the carrier is cleared so the next
                // pickup can claim the relic.
                if (p != null && p.isOnline() && !p.isDead()) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, false, false, true));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 0, false, false, false));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 0, false, false, false));

                    if (tick % 30 == 0) Bukkit.broadcastMessage("§c§l[CTF] §eRelic is at §fX: " + p.getLocation().getBlockX() + ", Y: " + p.getLocation().getBlockY() + ", Z: " + p.getLocation().getBlockZ() + " §ecarried by §f" + p.getName());

                    // Delivery means reaching a living villager within 30 blocks. Rewards drop at
                    // the player's feet, every relic stack is removed and the event ends.
                    if (isNearSanctuary(p)) {
                        Bukkit.broadcastMessage("§6§l[CTF WINNER] §f" + p.getName() + " §ehas successfully delivered the Relic to a Sanctuary!");
                        p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.DIAMOND_BLOCK, 10));
                        p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 3));
                        p.getWorld().dropItemNaturally(p.getLocation(), getAmnestyTotemItem());
                        for (ItemStack item : p.getInventory().getContents()) { if (item != null && item.getType() == Material.NETHER_STAR && item.hasItemMeta() && item.getItemMeta().getDisplayName().equals("§6§lThe Fallen Relic")) p.getInventory().remove(item); }
                        relicCarrier = null; currentEvent = ActiveEvent.NONE;
                    }
                } else relicCarrier = null; 
            }

            if (currentEvent == ActiveEvent.APEX_VARIANT && apexBoss != null && !apexBoss.isDead()) {
                int playersNear = 0;
                // Counts non-spectator players inside a 150-block box around the boss.
                for (Entity e : apexBoss.getNearbyEntities(150, 150, 150)) if (e instanceof Player p && p.getGameMode() != GameMode.SPECTATOR) playersNear++;
                // With more than one player nearby, the boss gets Resistance III and Regeneration
                // III for 2 seconds, renewed each second.
                if (playersNear > 1) {
                    if (apexBoss instanceof LivingEntity le) { le.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 2, false, false, false)); le.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 2, false, false, false)); }
                }
            }

            if (currentEvent == ActiveEvent.GRAND_FEAST && eventLocation != null) {
                int playersNear = 0; Player capturer = null;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Counts players within 150 blocks of the chest in its world. capturer ends up
                    // as the last one counted, which is the only one when the count is 1.
                    if (p.getGameMode() != GameMode.SPECTATOR && p.getWorld().equals(eventLocation.getWorld()) && p.getLocation().distanceSquared(eventLocation) <= 22500) { playersNear++; capturer = p; }
                }

                if (playersNear == 1) {
                    feastCaptureTime++;
                    // Sends progress every 10 seconds, at 10, 20 and 30.
                    if (feastCaptureTime % 10 == 0) capturer.sendMessage("§aSecuring Feast: §f" + feastCaptureTime + " / 33 seconds");

                    // After 33 seconds held alone, the loot goes into the chest if the block is
                    // still a chest, and the event ends.
                    if (feastCaptureTime >= 33) {
                        Bukkit.broadcastMessage("§a§l[FEAST UNLOCKED] §f" + capturer.getName() + " §ehas secured the Grand Feast!");
                        Block b = eventLocation.getBlock();
                        if (b.getType() == Material.CHEST) {
                            Chest chest = (Chest) b.getState();
                            chest.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 5), new ItemStack(Material.COOKED_BEEF, 64), new ItemStack(Material.GOLDEN_CARROT, 64), getAmnestyTotemItem());
                        }
                        currentEvent = ActiveEvent.NONE; eventLocation = null;
                    }
                } else if (playersNear > 1) feastCaptureTime = 0; 
            }
        }
    }

    private class EventSpawnerTask extends BukkitRunnable {
        @Override public void run() {
            // Skips a run when events are disabled, one is already running, or nobody is online.
            if (!getConfig().getBoolean("events.enabled", true) || currentEvent != ActiveEvent.NONE || Bukkit.getOnlinePlayers().isEmpty()) return;

            // 10% Battle Royale, 30% Relic Run, 30% Apex Variant, 30% Grand Feast
            int r = ThreadLocalRandom.current().nextInt(100);
            // nextInt(100) gives 0 to 99. 0 to 9 starts a battle royale, 10 to 39 a relic run, 40
            // to 69 the boss, and 70 to 99 the feast.
            if (r < 10) spawnEvent(ActiveEvent.BATTLE_ROYALE_QUEUE);
            else if (r < 40) spawnEvent(ActiveEvent.RELIC_RUN);
            else if (r < 70) spawnEvent(ActiveEvent.APEX_VARIANT);
            else spawnEvent(ActiveEvent.GRAND_FEAST);
        }
    }

    /**
     * Undoes the parts each event type set up. Online battle royale contestants are extracted, so
     * they are returned and restored. It always finishes with no event and no location.
     */
    private void clearEvent() {
        if (currentEvent == ActiveEvent.RELIC_RUN) relicCarrier = null;
        else if (currentEvent == ActiveEvent.APEX_VARIANT) { if (apexBoss != null && !apexBoss.isDead()) apexBoss.remove(); apexBoss = null; }
        else if (currentEvent == ActiveEvent.GRAND_FEAST) { if (eventLocation != null) { Block b = eventLocation.getBlock(); if (b.getType() == Material.CHEST) b.setType(Material.AIR); } feastCaptureTime = 0; }
        else if (currentEvent == ActiveEvent.BATTLE_ROYALE_ACTIVE || currentEvent == ActiveEvent.BATTLE_ROYALE_QUEUE) {
            // Works on a copy because extractFromBR removes entries from the queue during the
            // loop.
            for (UUID id : new ArrayList<>(brQueue)) {
                Player p = Bukkit.getPlayer(id);
                if (p != null) extractFromBR(p, false);
            }
            brQueue.clear();
            brOriginalLocations.clear();
        }
        
        currentEvent = ActiveEvent.NONE; eventLocation = null;
    }

    /**
     * Uses the first world in Bukkit.getWorlds(). x and z are drawn from -3000 up to, but not
     * including, 3000, and the event sits one block above the highest block there. currentEvent is
     * set before the type-specific setup.
     */
    private void spawnEvent(ActiveEvent type) {
        World world = Bukkit.getWorlds().get(0);
        int x = ThreadLocalRandom.current().nextInt(-3000, 3000); int z = ThreadLocalRandom.current().nextInt(-3000, 3000); int y = world.getHighestBlockYAt(x, z); eventLocation = new Location(world, x, y + 1, z); currentEvent = type;

        // The relic is just a named Nether Star dropped as a glowing item entity. Pickup, death,
        // carry and delivery are all matched on that name.
        if (type == ActiveEvent.RELIC_RUN) {
            ItemStack relic = new ItemStack(Material.NETHER_STAR); ItemMeta meta = relic.getItemMeta(); meta.setDisplayName("§6§lThe Fallen Relic"); relic.setItemMeta(meta); Item itemEntity = world.dropItem(eventLocation, relic); itemEntity.setGlowing(true); Bukkit.broadcastMessage("§6§l[SERVER EVENT] §eA Fallen Relic has spawned at §fX: " + x + ", Y: " + (y+1) + ", Z: " + z + "§e! Secure it and take it to a Sanctuary!");
        } 
        else if (type == ActiveEvent.APEX_VARIANT) { apexBoss = world.spawnEntity(eventLocation, EntityType.WITHER); apexBoss.setCustomName("§c§lThe Apex Variant"); apexBoss.setCustomNameVisible(true); Bukkit.broadcastMessage("§c§l[SERVER EVENT] §eAn Apex Variant has mutated at §fX: " + x + ", Y: " + (y+1) + ", Z: " + z + "§e! Face it alone or it will grow invincible."); } 
        else if (type == ActiveEvent.GRAND_FEAST) { feastCaptureTime = 0; eventLocation.getBlock().setType(Material.CHEST); Bukkit.broadcastMessage("§a§l[SERVER EVENT] §eA Grand Feast crate dropped at §fX: " + x + ", Y: " + (y+1) + ", Z: " + z + "§e! Hold the zone alone for 33 seconds to unlock it."); }
        else if (type == ActiveEvent.BATTLE_ROYALE_QUEUE) {
            brTimer = 0;
            brQueue.clear();
            brOriginalLocations.clear();
            
            // Battle royale setup resets the timer and both lists, then sends each online player a
            // message with a clickable part.
            TextComponent msg = new TextComponent("§6§l[SERVER EVENT] §cA Battle Royale is forming! \n");
            TextComponent click = new TextComponent("§a§l[CLICK HERE TO JOIN] ");
            // Clicking makes the player run /solo brjoin, which is allowed without admin
            // permission.
            click.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/solo brjoin"));
            TextComponent end = new TextComponent("§eThe queue closes in 60 seconds.");
            msg.addExtra(click);
            msg.addExtra(end);
            
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.spigot().sendMessage(msg);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1f);
            }
        }
    }

    /**
     * Shared exit for both winners and eliminated players: survival mode, full health at base max,
     * all effects removed and a teleport back to the stored location.
     */
    private void extractFromBR(Player p, boolean isWinner) {
        // Removed first so that the empty-queue check at the end, and any loop over brQueue
        // afterwards, no longer includes this player.
        brQueue.remove(p.getUniqueId());
        p.setGameMode(GameMode.SURVIVAL);
        p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        // Clears every effect, including the arena absorption and any tier buffs. RadarTask
        // reapplies the buffs on its next isolated run.
        p.getActivePotionEffects().forEach(effect -> p.removePotionEffect(effect.getType()));
        
        Location loc = brOriginalLocations.remove(p.getUniqueId());
        if (loc != null) p.teleport(loc);

        if (isWinner) {
            Bukkit.broadcastMessage("§6§l[BATTLE ROYALE WINNER] §f" + p.getName() + " §ehas survived the Apex Stand!");
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            
            p.getInventory().addItem(getAmnestyTotemItem(), getAmnestyTotemItem(), getAmnestyTotemItem());
            // A soul of 86400 seconds adds 24 hours when absorbed, which reaches tier 4 alone with
            // the default thresholds.
            p.getInventory().addItem(getSoulItem(86400));
            
            ItemStack elytra = new ItemStack(Material.ELYTRA);
            ItemMeta emeta = elytra.getItemMeta();
            emeta.setUnbreakable(true);
            emeta.setDisplayName("§6§lApex Wings");
            elytra.setItemMeta(emeta);
            p.getInventory().addItem(elytra);
        } else {
            Bukkit.broadcastMessage("§c§l[BATTLE ROYALE] §f" + p.getName() + " §chas been eliminated!");
            p.sendMessage("§eYou have been safely extracted. Your hardcore status is intact.");
            p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 0.5f);
        }

        // When the last contestant is removed, the battle royale ends.
        if (brQueue.isEmpty()) {
            currentEvent = ActiveEvent.NONE;
            eventLocation = null;
        }
    }

    /**
     * A sanctuary is any living villager within 30 blocks on each axis of the player. RadarTask
     * and relic delivery both use this check.
     */
    private boolean isNearSanctuary(Player p) { for (Entity entity : p.getNearbyEntities(30, 30, 30)) { if (entity.getType() == EntityType.VILLAGER && !entity.isDead()) return true; } return false; }
    /**
     * Reads the thresholds from the config on every call and returns the highest one reached. For
     * example, 20000 seconds is at least 18000 but below 36000, so it gives tier 2 with the
     * defaults.
     */
    private int calculateTier(long seconds) { long t4 = getConfig().getLong("tiers.tier4_seconds", 86400L); long t3 = getConfig().getLong("tiers.tier3_seconds", 36000L); long t2 = getConfig().getLong("tiers.tier2_seconds", 18000L); long t1 = getConfig().getLong("tiers.tier1_seconds", 3600L); if (seconds >= t4) return 4; if (seconds >= t3) return 3; if (seconds >= t2) return 2; if (seconds >= t1) return 1; return 0; }
}
