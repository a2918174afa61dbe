// Stand-in for the Bukkit API (1.21.1).
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
