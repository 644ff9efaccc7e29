package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Stand-in for Paper's EntityEvent: an event about one entity. It holds the cancelled flag for the
 * entity events that implement Cancellable.
 */
public abstract class EntityEvent extends Event {

    private final Entity entity;
    private boolean cancelled;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
