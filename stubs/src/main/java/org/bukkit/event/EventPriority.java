package org.bukkit.event;

/** Stand-in for Paper's EventPriority: handlers run from the first constant to the last. */
public enum EventPriority {
    NORMAL,
    HIGHEST
}
