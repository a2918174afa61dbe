// Stand-in for the Bukkit API (1.21.1): the effect types the plugin uses (an enum where the real API has a class).
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, BLINDNESS, DOLPHINS_GRACE, FIRE_RESISTANCE, GLOWING, HASTE, MINING_FATIGUE, NIGHT_VISION,
    REGENERATION, RESISTANCE, SPEED, STRENGTH, WATER_BREATHING, WEAKNESS, WITHER
}
