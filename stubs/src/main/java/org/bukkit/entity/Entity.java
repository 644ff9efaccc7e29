package org.bukkit.entity;

/** Stand-in for Paper's Entity; on the stand-in server every entity is a Player. */
public interface Entity {
}
