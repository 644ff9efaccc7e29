package org.bukkit.event;

/** Stand-in for Paper's Cancellable: an event that a listener may cancel, so the server leaves it undone. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
