// Stand-in for the Bukkit API (1.21.1): the base of every event. The flag that Cancellable events
// declare lives here, so each of them keeps it.
package org.bukkit.event;

public abstract class Event {
    /**
     * Every event keeps this flag here, even one that is not Cancellable, unlike Bukkit.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
