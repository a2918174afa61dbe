// Stand-in for the Bukkit API (1.21.1): a block's state (a class where the real API has an interface).
package org.bukkit.block;

public class BlockState {
}
