/*
 * Unlike Paper, max health is fixed at 20, setHealth takes any value, and death clears the
 * inventory instead of dropping the items on the ground.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Server;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for Paper's Player: an offline-mode player of the stand-in Server. Setters change the
 * player and fire no event; health reaching 0 kills the player, who respawns at once.
 */
public class Player implements Entity, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Set<String> awardedCriteria = new LinkedHashSet<>();
    private boolean op;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private int level;
    private float exp;
    private int fireTicks;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public void sendMessage(Component message) {
        // Only the top component's plain content is sent, so children and styling are lost, and a
        // component that is not a TextComponent throws ClassCastException, where Paper renders any
        // component.
        sendMessage(((TextComponent) message).content());
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(name, op);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return 20;
    }

    public void setHealth(double health) {
        this.health = health;
        // Paper throws for health below 0 or above the maximum; here any value is stored, and 0 or
        // less kills the player.
        if (health <= 0) die();
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        // Every advancement shares the player's one awarded set, each criterion named by its
        // advancement's key.
        return new AdvancementProgress(advancement, awardedCriteria);
    }

    /**
     * Gives experience points: exp is the progress in the level, and each full level raises the
     * level by one and fires PlayerLevelChangeEvent.
     */
    public void giveExp(int amount) {
        int points = Math.round(exp * pointsToNextLevel()) + amount;
        while (points >= pointsToNextLevel()) {
            points -= pointsToNextLevel();
            level++;
            exp = 0;
            server.getPluginManager().callEvent(new PlayerLevelChangeEvent(this, level));
        }
        exp = (float) points / pointsToNextLevel();
    }

    private int pointsToNextLevel() {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    /** The death message goes to everyone unless a handler set it to null; then the items drop and the player respawns. */
    private void die() {
        String message = server.getPluginManager().callEvent(new PlayerDeathEvent(this, name + " died")).getDeathMessage();
        if (message != null) {
            server.getOnlinePlayers().forEach(player -> player.sendMessage(message));
            server.sendMessage(message);
        }
        inventory.clear();
        effects.clear();
        health = getMaxHealth();
        foodLevel = 20;
        saturation = 5;
        level = 0;
        exp = 0;
        fireTicks = 0;
        server.print(name + " respawned");
    }

    /** The console's status line. */
    public String status() {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            if (inventory.getItem(i) != null) slots.add(i + "=" + inventory.getItem(i));
        }
        return String.format("%s: health %.1f, food %d, saturation %.1f, level %d, exp %.2f, fire %d, effects %s,"
                + " slots %s, armour %s, off hand %s, advancements %s", name, health, foodLevel, saturation, level, exp,
                fireTicks, effects.values(), slots, Arrays.stream(inventory.getArmorContents()).filter(Objects::nonNull).toList(),
                inventory.getItem(40), awardedCriteria);
    }
}
