// Stand-in for the Bukkit API (1.21.1): a namespaced key (a record where the real API has a class).
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    /**
     * The key's characters go unchecked here, unlike Bukkit.
     */
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
