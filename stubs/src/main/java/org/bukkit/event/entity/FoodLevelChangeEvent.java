package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Stand-in for Paper's FoodLevelChangeEvent: a player's food level is about to change. */
public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {

    private final int foodLevel;

    public FoodLevelChangeEvent(Entity entity, int foodLevel) {
        super(entity);
        this.foodLevel = foodLevel;
    }

    public int getFoodLevel() {
        return foodLevel;
    }
}
