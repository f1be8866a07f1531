// Bukkit API stand-in.
package org.bukkit.event;

/** Holds the flag of the events that can be cancelled. */
public abstract class Event {
    private boolean cancelled;

    /**
     * Bukkit's Event lacks these.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
