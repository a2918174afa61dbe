// Stand-in for the Bukkit API (1.21.1): a task that the stand-in server's ticks run when due.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    /** Runs the task after delay ticks, then every period ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        long[] wait = {Math.max(1, delay)};
        Bukkit.getServer().schedule(() -> {
            if (cancelled || --wait[0] > 0) return;
            wait[0] = period;
            run();
        });
        return this::cancel;
    }

    /**
     * Bukkit throws here if the task was never scheduled.
     */
    public void cancel() { cancelled = true; }
}
