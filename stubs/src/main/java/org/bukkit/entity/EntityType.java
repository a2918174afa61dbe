// Stand-in for the Bukkit API (1.21.1): the entity types the plugin and the tests use.
package org.bukkit.entity;

public enum EntityType { ITEM, PLAYER, VILLAGER, WITHER }
