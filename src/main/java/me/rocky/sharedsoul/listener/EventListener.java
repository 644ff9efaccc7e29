/*
 * Turns Bukkit player events into calls on the shared-state manager. Each handler first checks a
 * config flag such as sync.health.enabled. The flag is read on every event, so a reload takes
 * effect at once. Health and hunger pass on the value the event is about to produce. XP, fire,
 * potion and inventory changes are instead sampled from the player a few ticks later through the
 * scheduler, after the server has applied them. The manager is always fetched through the plugin
 * getter, so the instance created by a reload is the one that gets updated.
 */
package me.rocky.sharedsoul.listener;

import me.rocky.sharedsoul.SharedSoulSurvival;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Listens to all relevant Bukkit events and feeds state into SharedStateManager.
 */
public class EventListener implements Listener {

    private final SharedSoulSurvival plugin;

    public EventListener(SharedSoulSurvival plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------ //
    //  Player join / quit
    // ------------------------------------------------------------------ //

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The database row is ensured before the state manager sees the joining player.
        plugin.getDatabaseManager().ensurePlayerExists(event.getPlayer().getUniqueId().toString());
        plugin.getSharedStateManager().onPlayerJoin(event.getPlayer());
        plugin.getLogger().info(event.getPlayer().getName() + " joined the SharedSoul experience.");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The leaving player's current state is copied into the shared state before they go
        // offline.
        plugin.getSharedStateManager().syncStateFromPlayer(event.getPlayer());
    }

    // ------------------------------------------------------------------ //
    //  Health
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.health.enabled")) return;

        // Don't process damage events that we triggered ourselves
        if (plugin.getSharedStateManager().isSyncingHealth()) return;

        // Calculate new health after this damage
        double currentHealth = player.getHealth();
        // getFinalDamage already includes armour and other reductions. For example, at 20 health a
        // hit whose final damage is 6.5 sends 13.5. HIGHEST priority with ignoreCancelled means
        // the handler runs after most other listeners and skips hits they cancelled.
        double newHealth = currentHealth - event.getFinalDamage();

        // If it's a lethal hit, we let it go to the trigger death logic
        if (newHealth <= 0) return;

        // Update shared and sync to world
        plugin.getSharedStateManager().updateSharedHealth(newHealth, player);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onRegainHealth(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.health.enabled")) return;

        // Predicts the healed value and caps it at the player's maximum. For example, 18 health
        // plus 4 with a maximum of 20 sends 20, not 22.
        double newHealth = Math.min(player.getHealth() + event.getAmount(), player.getMaxHealth());
        plugin.getSharedStateManager().updateSharedHealth(newHealth, player);
    }

    // ------------------------------------------------------------------ //
    //  Hunger
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.hunger.enabled")) return;

        // The event's food level is the value about to be applied. The saturation is read from the
        // player, so it is the value from before this change.
        int newHunger = event.getFoodLevel();
        float saturation = player.getSaturation();
        plugin.getSharedStateManager().updateSharedHunger(newHunger, saturation, player);
    }

    // ------------------------------------------------------------------ //
    //  XP / Level
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getConfigManager().getBoolean("sync.xp.enabled")) return;

        plugin.getSharedStateManager().getSharedLevel();
        plugin.getSharedStateManager().getSharedExp();
        int gainedXp = event.getAmount();

        // Let the XP change happen normally
        event.setAmount(gainedXp);

        // After the event has processed, snapshot the resulting state into the shared state
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs one tick later, so the level and the exp progress fraction read here already
            // include the gained XP.
            plugin.getSharedStateManager().updateSharedExp(
                player.getLevel(), player.getExp(), player);
        }, 1L);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLevelChange(PlayerLevelChangeEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.xp.enabled")) return;
        // The level comes from the event, because the player's own level may not be updated yet,
        // while the exp fraction is read from the player as it stands.
        plugin.getSharedStateManager().updateSharedExp(
            event.getNewLevel(), event.getPlayer().getExp(), event.getPlayer());
    }

    // ------------------------------------------------------------------ //
    //  Death
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Do NOT cancel — let death fire naturally.
        plugin.getSharedStateManager().triggerSharedDeath(player);
        // Suppress the death message
        event.setDeathMessage(null);
    }

    // ------------------------------------------------------------------ //
    //  Fire
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityBurn(EntityCombustEvent event) {
        // Unlike the other handlers, fire is not gated by a config flag.
        if (!(event.getEntity() instanceof Player player)) return;
        // Snapshot the fire tick count after it's set
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Sampled two ticks after the combust event, once the player's fire ticks have been
            // set.
            plugin.getSharedStateManager().updateSharedFire(player.getFireTicks(), player);
        }, 2L);
    }

    // ------------------------------------------------------------------ //
    //  Potion effects
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.potions.enabled")) return;

        // The delay is read from sync.delays.potions in ticks, so the effects are gathered from
        // the player after the server has added or removed the effect.
        plugin.getServer().getScheduler().runTaskLater(plugin,
            () -> plugin.getSharedStateManager().updateSharedPotionEffects(player),
            plugin.getConfigManager().getInt("sync.delays.potions")
        );
    }

    // ------------------------------------------------------------------ //
    //  Inventory
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // getWhoClicked returns a HumanEntity, so non-player clickers are filtered out by the
        // pattern match.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        scheduleInventorySync(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemDrop(PlayerDropItemEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        scheduleInventorySync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemPickup(PlayerAttemptPickupItemEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        // The pickup attempt fires before the item reaches the inventory. The deferred sync is
        // what lets the added item be captured, and a task is scheduled even when the pickup is
        // later cancelled.
        scheduleInventorySync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHeldItemChange(PlayerItemHeldEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        scheduleInventorySync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        scheduleInventorySync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!plugin.getConfigManager().getBoolean("sync.inventory.enabled")) return;
        scheduleInventorySync(player);
    }

    // ------------------------------------------------------------------ //
    //  Advancements
    // ------------------------------------------------------------------ //

    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        if (!plugin.getConfigManager().getBoolean("sync.advancements.enabled")) return;
        // Guards against a missing advancement before it is handed to the state manager.
        if (event.getAdvancement() == null) return;
        plugin.getSharedStateManager().syncAdvancement(event.getPlayer(), event.getAdvancement());
    }

    // ------------------------------------------------------------------ //
    //  Helper
    // ------------------------------------------------------------------ //

    private void scheduleInventorySync(Player player) {
        // Every inventory event schedules its own task, so several events in one tick produce
        // several syncs. Each one reads the inventory as it is when it runs, after the configured
        // number of ticks.
        int delay = plugin.getConfigManager().getInt("sync.delays.inventory");
        plugin.getServer().getScheduler().runTaskLater(plugin,
            () -> plugin.getSharedStateManager().updateSharedInventory(player),
            delay
        );
    }
}
