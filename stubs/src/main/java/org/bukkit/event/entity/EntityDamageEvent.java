/*
 * Unlike Paper's, the damage cannot be changed by a handler.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Stand-in for Paper's EntityDamageEvent: a player takes damage. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private final double finalDamage;

    public EntityDamageEvent(Entity entity, double finalDamage) {
        super(entity);
        this.finalDamage = finalDamage;
    }

    public double getFinalDamage() {
        return finalDamage;
    }
}
