// Stand-in for the Bukkit API (1.21.1).
package org.bukkit.event;

public interface Listener {
}
