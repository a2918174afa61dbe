// Stand-in for the Bukkit API (1.21.1): the attribute the plugin reads.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH }
