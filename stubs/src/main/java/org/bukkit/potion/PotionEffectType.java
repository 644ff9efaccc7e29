package org.bukkit.potion;

/** Stand-in for Paper's PotionEffectType: a kind of effect by name, such as SPEED. */
public record PotionEffectType(String name) {
}
