// Stand-in for the Bukkit API (1.21.1): the interact actions the plugin checks.
package org.bukkit.event.block;

/**
 * Bukkit also has LEFT_CLICK_AIR, LEFT_CLICK_BLOCK and PHYSICAL.
 */
public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
