/*
 * Keeps one shared copy of health, hunger, experience, inventory, potion effects and fire, and
 * pushes a change made by one player to the others. Event code reports a change through an update
 * or trigger method. That method clamps and stores the value, then applies it to each other online
 * player whose per-player toggle for the type is on. Per-player toggles come from the database
 * manager and global toggles from the config manager. A per-type flag is raised while a type is
 * being written, so a re-entrant call for that type returns early. Inventory and potion pushes run
 * as delayed scheduler tasks.
 */
package me.rocky.sharedsoul.manager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.rocky.sharedsoul.SharedSoulSurvival;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SharedStateManager {

    private final SharedSoulSurvival plugin;

    /**
     * The update methods keep these in range: health between 0 and a max health, hunger 0 to 20,
     * exp 0 to 1, and level and saturation at least 0.
     */
    private double sharedHealth;
    private int sharedHunger;
    private float sharedSaturation;
    private int sharedLevel;
    private float sharedExp;
    private int totalDeaths;
    private final Map<PotionEffectType, PotionEffect> sharedPotionEffects;
    private final String INV_DELIM = "||";

    /**
     * One flag per synced type, true only while this class is writing that type to players. A call
     * back into the matching update method during that write returns without broadcasting again.
     */
    private volatile boolean syncingHealth = false;
    private volatile boolean syncingHunger = false;
    private volatile boolean syncingInventory = false;
    private volatile boolean syncingXp = false;
    private volatile boolean syncingPotions = false;
    private volatile boolean syncingFire = false;
    private volatile boolean syncingDeath = false;

    /**
     * Holds the player name behind the last change, or "N/A" when there was no source, or a form
     * ending in " (death)".
     */
    private String lastChangeSource = "N/A";

    /**
     * Sized like a player's full contents array; null entries are empty slots.
     */
    private ItemStack[] sharedInventoryContents = new ItemStack[41];
    private ItemStack[] sharedArmorContents = new ItemStack[4];
    private ItemStack sharedOffHand = null;
    private int sharedFireTicks = 0;
    private boolean initialized = false;

    public SharedStateManager(SharedSoulSurvival plugin) {
        this.plugin = plugin;
        this.sharedPotionEffects = new HashMap<>();
        // The death count is restored from the database, so it survives restarts.
        this.totalDeaths = plugin.getDatabaseManager().getTotalDeaths();

        // When players are already online, whichever one the server lists first seeds every shared
        // value. Otherwise fresh-player values are used: 20 health, 20 food, 5 saturation, level
        // 0. Fire ticks stay 0 in that case.
        if (!Bukkit.getOnlinePlayers().isEmpty()) {
            Player first = Bukkit.getOnlinePlayers().iterator().next();
            syncStateFromPlayer(first);
        } else {
            sharedHealth = 20.0;
            sharedHunger = 20;
            sharedSaturation = 5.0f;
            sharedLevel = 0;
            sharedExp = 0.0f;
            sharedInventoryContents = new ItemStack[41];
            sharedArmorContents = new ItemStack[4];
            sharedOffHand = null;
            Arrays.fill(sharedArmorContents, null);
        }
    }

    // ===== GETTERS =====

    public double getSharedHealth() {
        return sharedHealth;
    }

    public int getSharedHunger() {
        return sharedHunger;
    }

    public float getSharedSaturation() {
        return sharedSaturation;
    }

    public int getSharedLevel() {
        return sharedLevel;
    }

    public float getSharedExp() {
        return sharedExp;
    }

    public int getTotalDeaths() {
        return totalDeaths;
    }

    /**
     * This is a read-only view; the underlying map keeps changing as updates arrive.
     */
    public Map<PotionEffectType, PotionEffect> getSharedPotionEffects() {
        return Collections.unmodifiableMap(sharedPotionEffects);
    }

    public String getLastChangeSource() {
        return lastChangeSource;
    }

    public void setLastChangeSource(String source) {
        this.lastChangeSource = source;
    }

    public ItemStack[] getSharedInventoryContents() {
        // Only the array is copied; its ItemStack elements are the same objects held here.
        return sharedInventoryContents.clone();
    }

    public ItemStack[] getSharedArmorContents() {
        return sharedArmorContents.clone();
    }

    public ItemStack getSharedOffHand() {
        return sharedOffHand;
    }

    public int getInventorySize() {
        return getInventoryUsedCount();
    }

    /**
     * Counts non-null entries across the three fields. For example, 3 stacks in contents, 1 armor
     * piece and an off-hand item give 5.
     */
    public int getInventoryUsedCount() {
        int count = 0;
        for (ItemStack item : sharedInventoryContents) if (item != null) count++;
        for (ItemStack item : sharedArmorContents) if (item != null) count++;
        if (sharedOffHand != null) count++;
        return count;
    }

    public int getOnlinePlayerCount() {
        return Bukkit.getOnlinePlayers().size();
    }

    public boolean isSyncingHealth() {
        return syncingHealth;
    }

    // ===== HELPERS =====

    private void setChangeSource(String source) {
        this.lastChangeSource = source;
    }

    private void debug(String msg) {
        if (plugin.getConfigManager().getBoolean("debug.enabled")) {
            plugin.getLogger().info("[DEBUG] " + msg);
        }
    }

    private double getMaxHealth(Player player) {
        return player.getMaxHealth();
    }

    /**
     * Returns the max health of whichever online player the server lists first, since the loop
     * returns on its first pass, or 20.0 with no one online. Used to clamp the shared health.
     */
    private double getMaxHealth() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            return getMaxHealth(p);
        }
        return 20.0;
    }

    // ===== SYNC FROM PLAYERS =====

    public void syncStateFromPlayer(Player player) {
        // Overwrites every shared value with this player's state. It does not push the state to
        // others and does not check any sync toggle.
        this.sharedHealth = player.getHealth();
        this.sharedHunger = player.getFoodLevel();
        this.sharedSaturation = player.getSaturation();
        this.sharedLevel = player.getLevel();
        this.sharedExp = player.getExp();
        this.sharedFireTicks = player.getFireTicks();
        syncInventoryFromPlayer(player);
        syncPotionsFromPlayer(player);
    }

    private void syncInventoryFromPlayer(Player player) {
        PlayerInventory inv = player.getInventory();
        // The arrays are cloned, so later edits to the player's inventory arrays do not reach the
        // shared copy.
        this.sharedInventoryContents = inv.getContents().clone();
        this.sharedArmorContents = inv.getArmorContents().clone();
        this.sharedOffHand = inv.getItemInOffHand().clone();
    }

    private void syncPotionsFromPlayer(Player player) {
        // The map is replaced wholesale: effects the player no longer has are dropped, and each
        // effect type keeps one entry.
        this.sharedPotionEffects.clear();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            this.sharedPotionEffects.put(effect.getType(), effect);
        }
    }

    // ===== APPLY TO PLAYERS =====

    public void applySharedStateToPlayer(Player player) {
        // Pulls shared state onto one player category by category. A category is skipped when its
        // flag is raised, its config toggle is off, or the player has turned it off. Fire ticks
        // are not applied here.
        if (!syncingHealth && plugin.getConfigManager().getBoolean("sync.health.enabled")
                && isSyncTypeEnabled(player, "health")) {
            syncingHealth = true;
            double maxHealth = getMaxHealth(player);
            // Capped at this player's own max health. With a shared value of 18 and a max of 10,
            // the player gets 10 while the shared value stays 18.
            player.setHealth(Math.min(sharedHealth, maxHealth));
            syncingHealth = false;
        }
        if (!syncingHunger && plugin.getConfigManager().getBoolean("sync.hunger.enabled")
                && isSyncTypeEnabled(player, "hunger")) {
            syncingHunger = true;
            player.setFoodLevel(sharedHunger);
            player.setSaturation(sharedSaturation);
            syncingHunger = false;
        }
        if (!syncingXp && plugin.getConfigManager().getBoolean("sync.xp.enabled")
                && isSyncTypeEnabled(player, "xp")) {
            syncingXp = true;
            player.setLevel(sharedLevel);
            player.setExp(sharedExp);
            syncingXp = false;
        }
        if (!syncingInventory && plugin.getConfigManager().getBoolean("sync.inventory.enabled")
                && isSyncTypeEnabled(player, "inventory")) {
            syncingInventory = true;
            PlayerInventory inv = player.getInventory();
            // Fresh array copies mean the player's inventory never shares an array with the stored
            // state.
            inv.setContents(sharedInventoryContents.clone());
            inv.setArmorContents(sharedArmorContents.clone());
            inv.setItemInOffHand(sharedOffHand != null ? sharedOffHand.clone() : null);
            syncingInventory = false;
        }
        if (!syncingPotions && plugin.getConfigManager().getBoolean("sync.potions.enabled")
                && isSyncTypeEnabled(player, "potions")) {
            syncingPotions = true;
            // All current effects are removed first, so the player ends with exactly the shared
            // set rather than a merge.
            for (PotionEffect active : player.getActivePotionEffects()) {
                player.removePotionEffect(active.getType());
            }
            for (PotionEffect effect : sharedPotionEffects.values()) {
                player.addPotionEffect(effect);
            }
            syncingPotions = false;
        }
    }

    // ===== UPDATE SHARED STATE =====

    public void updateSharedHealth(double health, Player source) {
        // The source already has the new value, so it is skipped. A null source updates every
        // enabled player and records "N/A".
        if (syncingHealth) return;
        if (!plugin.getConfigManager().getBoolean("sync.health.enabled")) return;

        syncingHealth = true;
        double maxH = getMaxHealth();
        // Health is clamped to 0 through max. With a max of 20, an input of 25 becomes 20 and -3
        // becomes 0.
        sharedHealth = Math.max(0, Math.min(health, maxH));
        setChangeSource(source != null ? source.getName() : "N/A");

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "health")) continue;
            double pMax = getMaxHealth(p);
            p.setHealth(Math.min(sharedHealth, pMax));
        }
        syncingHealth = false;
        debug("Health updated to " + sharedHealth + " by " + (source != null ? source.getName() : "unknown"));
    }

    public void updateSharedFire(int fireTicks, Player source) {
        // Fire has no config toggle and records no change source. It follows each player's health
        // toggle, and negative ticks become 0.
        if (syncingFire) return;
        syncingFire = true;
        sharedFireTicks = Math.max(0, fireTicks);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "health")) continue;
            p.setFireTicks(sharedFireTicks);
        }
        syncingFire = false;
    }

    public void updateSharedHunger(int hunger, float saturation, Player source) {
        if (syncingHunger) return;
        if (!plugin.getConfigManager().getBoolean("sync.hunger.enabled")) return;

        syncingHunger = true;
        // Food is clamped to 0 through 20, so 23 becomes 20. Saturation is only floored at 0.
        sharedHunger = Math.max(0, Math.min(hunger, 20));
        sharedSaturation = Math.max(0, saturation);
        setChangeSource(source != null ? source.getName() : "N/A");

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "hunger")) continue;
            p.setFoodLevel(sharedHunger);
            p.setSaturation(sharedSaturation);
        }
        syncingHunger = false;
        debug("Hunger updated to " + sharedHunger + " by " + (source != null ? source.getName() : "unknown"));
    }

    public void updateSharedExp(int level, float exp, Player source) {
        if (syncingXp) return;
        if (!plugin.getConfigManager().getBoolean("sync.xp.enabled")) return;

        syncingXp = true;
        sharedLevel = Math.max(0, level);
        // Progress within the level is clamped to 0 through 1, so 1.4 becomes 1.0.
        sharedExp = Math.max(0, Math.min(exp, 1.0f));
        setChangeSource(source != null ? source.getName() : "N/A");

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "xp")) continue;
            p.setLevel(sharedLevel);
            p.setExp(sharedExp);
        }
        syncingXp = false;
        debug("XP updated to lvl " + sharedLevel + " by " + (source != null ? source.getName() : "unknown"));
    }

    public void updateSharedInventory(Player source) {
        if (syncingInventory) return;
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;

        syncingInventory = true;
        // With a null source the stored inventory is kept and only pushed again to the others.
        if (source != null) {
            PlayerInventory inv = source.getInventory();
            sharedInventoryContents = inv.getContents().clone();
            sharedArmorContents = inv.getArmorContents().clone();
            sharedOffHand = inv.getItemInOffHand().clone();
        }
        setChangeSource(source != null ? source.getName() : "N/A");

        // The delay is in server ticks, 2 by default, and is read once per call.
        int delay = plugin.getConfigManager().getInt("sync.delays.inventory");
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "inventory")) continue;
            // Each task reads the shared fields when it runs, not when it is scheduled. A newer
            // update within the delay is therefore what gets applied. Online status and the
            // player's toggle are checked again at that point.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline() && isSyncTypeEnabled(p, "inventory")) {
                    syncingInventory = true;
                    PlayerInventory inv = p.getInventory();
                    inv.setContents(sharedInventoryContents.clone());
                    inv.setArmorContents(sharedArmorContents.clone());
                    inv.setItemInOffHand(sharedOffHand != null ? sharedOffHand.clone() : null);
                    syncingInventory = false;
                }
            }, delay);
        }
        // The flag is cleared before the scheduled tasks run. Those tasks raise it themselves
        // around their own writes.
        syncingInventory = false;
        debug("Inventory updated by " + (source != null ? source.getName() : "unknown"));
    }

    public void updateSharedPotionEffects(Player source) {
        if (syncingPotions) return;
        if (!plugin.getConfigManager().getBoolean("sync.potions.enabled")) return;

        syncingPotions = true;
        if (source != null) {
            sharedPotionEffects.clear();
            for (PotionEffect effect : source.getActivePotionEffects()) {
                sharedPotionEffects.put(effect.getType(), effect);
            }
        }
        setChangeSource(source != null ? source.getName() : "N/A");

        // Uses the same delayed pattern as the inventory push, with a default of 1 tick.
        int delay = plugin.getConfigManager().getInt("sync.delays.potions");
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source)) continue;
            if (!isSyncTypeEnabled(p, "potions")) continue;
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline() && isSyncTypeEnabled(p, "potions")) {
                    syncingPotions = true;
                    for (PotionEffect active : p.getActivePotionEffects()) {
                        p.removePotionEffect(active.getType());
                    }
                    for (PotionEffect effect : sharedPotionEffects.values()) {
                        p.addPotionEffect(effect);
                    }
                    syncingPotions = false;
                }
            }, delay);
        }
        syncingPotions = false;
        debug("Potion effects updated by " + (source != null ? source.getName() : "unknown"));
    }

    public void triggerSharedDeath(Player source) {
        // Counts one shared death, persists it and broadcasts the death message. It then empties
        // the source's inventory and the shared inventory, and sets every other online player's
        // health to 0. The flag stops the deaths caused here from entering this method again.
        if (syncingDeath) return;
        syncingDeath = true;

        totalDeaths++;
        // The counter is stored before the online check, so the death counts even when the method
        // returns early.
        plugin.getDatabaseManager().setTotalDeaths(totalDeaths);
        setChangeSource(source != null ? source.getName() + " (death)" : "unknown (death)");

        // Handle death message with placeholder
        String rawMsg = plugin.getConfigManager().getString("messages.death-message.message");
        String displayName = source != null ? source.getDisplayName() : "A player";
        // Only the literal token "[Player name]" is replaced; no other placeholder is filled in.
        String msg = rawMsg.replace("[Player name]", displayName);

        if (Bukkit.getOnlinePlayers().isEmpty()) {
            syncingDeath = false;
            return;
        }

        // '&' color codes become section-sign codes in the plain text. The enabled toggle governs
        // only this message, not the wipes or deaths that follow.
        Component component = Component.text(msg.replace('&', '§'));
        if (plugin.getConfigManager().getBoolean("messages.death-message.enabled")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(component);
            }
        }

        source.getInventory().clear();
        source.getInventory().setArmorContents(new ItemStack[4]);
        source.getInventory().setItemInOffHand(null);

        sharedInventoryContents = new ItemStack[41];
        sharedArmorContents = new ItemStack[4];
        sharedOffHand = null;

        // Each other player is emptied before being set to 0 health, so no items remain on them
        // when they die.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.equals(source) && p.isOnline()) {
                p.getInventory().clear();
                p.getInventory().setArmorContents(new ItemStack[4]);
                p.getInventory().setItemInOffHand(null);
                p.setHealth(0);
            }
        }

        syncingDeath = false;
        debug("Shared death triggered by " + (source != null ? source.getName() : "unknown"));
    }

    /**
     * Awards every remaining criterion of the advancement to each other online player, completing
     * it for them. Only the global config toggle is checked; there is no per-player toggle for
     * advancements.
     */
    public void syncAdvancement(Player source, Advancement advancement) {
        if (!plugin.getConfigManager().getBoolean("sync.advancements.enabled")) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(source) || !p.isOnline()) continue;
            AdvancementProgress progress = p.getAdvancementProgress(advancement);
            for (String criteria : progress.getRemainingCriteria()) {
                progress.awardCriteria(criteria);
            }
        }
        debug("Advancement synced from " + source.getName());
    }

    /**
     * Maps a type name to its per-player database toggle. Any other name, such as "fire", counts
     * as enabled.
     */
    private boolean isSyncTypeEnabled(Player player, String type) {
        String uuid = player.getUniqueId().toString();
        boolean syncEnabled;
        switch (type) {
            case "health" -> syncEnabled = plugin.getDatabaseManager().isHealthSyncEnabled(uuid);
            case "hunger" -> syncEnabled = plugin.getDatabaseManager().isHungerSyncEnabled(uuid);
            case "inventory" -> syncEnabled = plugin.getDatabaseManager().isInventorySyncEnabled(uuid);
            case "xp" -> syncEnabled = plugin.getDatabaseManager().isXpSyncEnabled(uuid);
            case "potions" -> syncEnabled = plugin.getDatabaseManager().isPotionsSyncEnabled(uuid);
            default -> syncEnabled = true;
        }
        return syncEnabled;
    }

    /**
     * Checks only the shared main contents for emptiness. If they hold no item, the joining
     * player's inventory becomes the shared one. Otherwise the shared inventory is applied to the
     * player.
     */
    public void onPlayerJoin(Player player) {
        boolean sharedInventoryEmpty = true;
        for (ItemStack item : sharedInventoryContents) {
            if (item != null) {
                sharedInventoryEmpty = false;
                break;
            }
        }

        if (sharedInventoryEmpty) {
            syncInventoryFromPlayer(player);
            // Fire ticks are adopted from the joining player only while the shared value is 0.
            if (sharedFireTicks == 0) {
                sharedFireTicks = player.getFireTicks();
            }
        } else {
            if (plugin.getConfigManager().getBoolean("sync.inventory.enabled")
                    && isSyncTypeEnabled(player, "inventory")) {
                PlayerInventory inv = player.getInventory();
                inv.setContents(sharedInventoryContents.clone());
                inv.setArmorContents(sharedArmorContents.clone());
                inv.setItemInOffHand(sharedOffHand != null ? sharedOffHand.clone() : null);
            }
        }

        // A shared health of 0 is skipped, so a join never sets the player's health to 0.
        if (plugin.getConfigManager().getBoolean("sync.health.enabled")
                && isSyncTypeEnabled(player, "health") && sharedHealth > 0) {
            syncingHealth = true;
            player.setHealth(Math.min(sharedHealth, player.getMaxHealth()));
            syncingHealth = false;
        }
        if (plugin.getConfigManager().getBoolean("sync.hunger.enabled")
                && isSyncTypeEnabled(player, "hunger")) {
            syncingHunger = true;
            player.setFoodLevel(sharedHunger);
            player.setSaturation(sharedSaturation);
            syncingHunger = false;
        }
        if (plugin.getConfigManager().getBoolean("sync.xp.enabled")
                && isSyncTypeEnabled(player, "xp")) {
            syncingXp = true;
            player.setLevel(sharedLevel);
            player.setExp(sharedExp);
            syncingXp = false;
        }

        // Fire is applied on every join, whatever the player's toggles.
        player.setFireTicks(sharedFireTicks);
    }
}
