package org.bukkit.potion;

/** Stand-in for Paper's PotionEffect: a type, a duration in ticks and an amplifier. */
public record PotionEffect(PotionEffectType type, int duration, int amplifier) {

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name() + " " + duration + "t x" + amplifier;
    }
}
