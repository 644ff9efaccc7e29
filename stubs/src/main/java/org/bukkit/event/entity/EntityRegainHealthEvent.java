/*
 * Unlike Paper's, a handler cannot change the amount regained.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Stand-in for Paper's EntityRegainHealthEvent: a player regains health. */
public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {

    private final double amount;

    public EntityRegainHealthEvent(Entity entity, double amount) {
        super(entity);
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }
}
