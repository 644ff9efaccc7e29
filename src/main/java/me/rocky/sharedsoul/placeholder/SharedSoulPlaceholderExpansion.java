/*
 * Exposes the plugin's shared survival state as PlaceholderAPI placeholders under the "sharedsoul"
 * prefix. Each request fetches the shared state manager and formats one value as text, chosen by
 * the part of the placeholder after the prefix.
 */
package me.rocky.sharedsoul.placeholder;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.rocky.sharedsoul.SharedSoulSurvival;
import me.rocky.sharedsoul.manager.SharedStateManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI Expansion for SharedSoul Survival.
 * 
 * Available placeholders:
 * - %sharedsoul_health% - Shared health value
 * - %sharedsoul_health_rounded% - Shared health rounded to integer
 * - %sharedsoul_max_health% - Maximum health
 * - %sharedsoul_hunger% - Shared hunger value
 * - %sharedsoul_saturation% - Shared saturation value
 * - %sharedsoul_level% - Shared experience level
 * - %sharedsoul_xp% - Shared experience percentage
 * - %sharedsoul_deaths% - Total deaths count
 * - %sharedsoul_player_count% - Online players count
 * - %sharedsoul_inventory_size% - Shared inventory size
 * - %sharedsoul_potion_count% - Shared potion effects count
 * - %sharedsoul_last_change_source% - Last state change source
 */
public class SharedSoulPlaceholderExpansion extends PlaceholderExpansion {

    /**
     * Only used to reach the shared state manager, which is fetched again on every request rather
     * than kept here.
     */
    private final SharedSoulSurvival plugin;

    public SharedSoulPlaceholderExpansion(SharedSoulSurvival plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        // PlaceholderAPI strips this prefix and the underscore, so %sharedsoul_health% arrives as
        // params "health".
        return "sharedsoul";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    @NotNull
    public String getVersion() {
        return "1.3.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    @Nullable
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        SharedStateManager state = plugin.getSharedStateManager();

        switch (params) {
            case "health":
                // One decimal in the default locale, so 17.26 becomes "17.3".
                return String.format("%.1f", state.getSharedHealth());
            
            case "health_rounded":
                // Math.round rounds halves up, so 17.5 becomes "18".
                return String.valueOf(Math.round(state.getSharedHealth()));
            
            case "max_health":
                // Read from the requesting player, not from shared state; without a player the
                // vanilla default of "20" is returned.
                return player != null ? String.format("%.0f", player.getMaxHealth()) : "20";
            
            case "hunger":
                return String.valueOf(state.getSharedHunger());
            
            case "saturation":
                return String.format("%.1f", state.getSharedSaturation());
            
            case "level":
                return String.valueOf(state.getSharedLevel());
            
            case "xp":
                // Scales the stored value by 100 and drops decimals, so 0.456 becomes "46".
                return String.format("%.0f", state.getSharedExp() * 100.0F);
            
            case "deaths":
                return String.valueOf(state.getTotalDeaths());
            
            case "player_count":
                // Counts every online player on the server, not a shared-state value.
                return String.valueOf(Bukkit.getOnlinePlayers().size());
            
            case "inventory_size":
                return String.valueOf(state.getInventorySize());
            
            case "potion_count":
                return String.valueOf(state.getSharedPotionEffects().size());
            
            case "last_change_source":
                return state.getLastChangeSource();
            
            default:
                // Null tells PlaceholderAPI the name is unknown, so the placeholder text is left
                // unreplaced.
                return null;
        }
    }
}
