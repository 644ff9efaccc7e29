package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for Paper's EntityDamageEvent: a player takes damage. */
public class EntityDamageEvent extends EntityEvent {

    private final double finalDamage;

    public EntityDamageEvent(Entity entity, double finalDamage) {
        super(entity);
        this.finalDamage = finalDamage;
    }

    public double getFinalDamage() {
        return finalDamage;
    }
}
