package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for Paper's EntityCombustEvent: a player set alight. */
public class EntityCombustEvent extends EntityEvent {

    public EntityCombustEvent(Entity entity) {
        super(entity);
    }
}
