package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for Paper's EntityPotionEffectEvent: a player's potion effects change. */
public class EntityPotionEffectEvent extends EntityEvent {

    public EntityPotionEffectEvent(Entity entity) {
        super(entity);
    }
}
