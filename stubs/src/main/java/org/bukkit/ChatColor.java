// Stand-in for the Bukkit API (1.21.1): only the colour-code stripping that the plugin calls.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    }
}
