package org.bukkit.advancement;

/** Stand-in for Paper's Advancement: named by its key, with one criterion named after the key. */
public record Advancement(String key) {
}
