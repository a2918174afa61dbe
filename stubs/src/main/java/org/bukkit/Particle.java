// Stand-in for the Bukkit API (1.21.1): the particles the plugin names (they are not shown).
package org.bukkit;

public enum Particle { FLAME, TOTEM_OF_UNDYING }
