package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerDeathEvent: a player dies; a null death message is not sent. */
public class PlayerDeathEvent extends EntityEvent {

    private String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) {
        super(player);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    public String getDeathMessage() {
        return deathMessage;
    }

    public void setDeathMessage(String deathMessage) {
        this.deathMessage = deathMessage;
    }
}
