// Stand-in for the Bukkit API (1.21.1): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
