// Stand-in for the Bukkit API (1.21.1): the game modes the plugin uses.
package org.bukkit;

public enum GameMode { SURVIVAL, ADVENTURE, SPECTATOR }
