// Stand-in for the Bukkit API (1.21.1): the enchantments the plugin uses (an enum where the real API has a class).
package org.bukkit.enchantments;

public enum Enchantment { SHARPNESS, UNBREAKING }
