/*
 * Supplies the plugin's settings by pairing its loaded config with an in-memory table of default
 * values. The constructor fills the table. loadDefaults writes any missing keys into the config
 * file. Each typed getter reads the live config and falls back to the table entry of the matching
 * type.
 */
package me.rocky.sharedsoul.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.rocky.sharedsoul.SharedSoulSurvival;

public class ConfigManager {

    private final SharedSoulSurvival plugin;
    private Map<String, Object> defaults;

    public ConfigManager(SharedSoulSurvival plugin) {
        this.plugin = plugin;
        setDefaults();
    }

    private void setDefaults() {
        defaults = new HashMap<>();

        // Database
        defaults.put("database.type", "sqlite");
        defaults.put("database.filename", "sharedsoul.db");

        // Sync settings
        defaults.put("sync.health.enabled", true);
        defaults.put("sync.hunger.enabled", true);
        defaults.put("sync.inventory.enabled", true);
        defaults.put("sync.xp.enabled", true);
        defaults.put("sync.potions.enabled", true);
        defaults.put("sync.advancements.enabled", true);

        // Delays (ticks)
        defaults.put("sync.delays.inventory", 2);
        defaults.put("sync.delays.potions", 1);

        // Death message
        defaults.put("messages.death-message.enabled", true);
        defaults.put("messages.death-message.message", "&c[Player name] has died! All souls fall together...");

        // General messages
        defaults.put("messages.prefix", "&c[SharedSoul]&r ");
        defaults.put("messages.reloaded", "&aConfiguration reloaded!");
        defaults.put("messages.no-permission", "&cYou don't have permission to do that!");
        defaults.put("messages.player-only", "&cThis command can only be used by players!");
        defaults.put("messages.sync-toggled-on", "&a%type% sync enabled for you!");
        defaults.put("messages.sync-toggled-off", "&c%type% sync disabled for you!");
        defaults.put("messages.sync-invalid-type", "&cInvalid sync type. Use: health, hunger, inventory, xp, potions");

        // Debug
        defaults.put("debug.enabled", false);
    }

    /**
     * Call this at startup before reading values. Keys already present keep the user's value, and
     * only absent keys get the default. The result is saved, so the file ends up listing every key
     * in the table.
     */
    public void loadDefaults() {
        plugin.saveDefaultConfig();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (!plugin.getConfig().contains(entry.getKey())) {
                plugin.getConfig().set(entry.getKey(), entry.getValue());
            }
        }
        plugin.saveConfig();
    }

    /**
     * Only the config is re-read. The defaults table stays as it is, so a key removed from the
     * file still resolves to its default through the getters.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public String getString(String path) {
        // The path's default must be a String or absent. A path with no entry here and none in the
        // file yields an empty string. A path whose default is a Boolean or Integer throws
        // ClassCastException on this cast.
        return plugin.getConfig().getString(path, (String) defaults.getOrDefault(path, ""));
    }

    public boolean getBoolean(String path) {
        Object def = defaults.get(path);
        // The default is used only when it has the matching type. For example,
        // getBoolean("database.type") falls back to false because that default is a String.
        return plugin.getConfig().getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    public int getInt(String path) {
        Object def = defaults.get(path);
        // Same rule for integers: "sync.delays.inventory" falls back to 2, and any path without an
        // Integer default falls back to 0.
        return plugin.getConfig().getInt(path, def instanceof Integer ? (Integer) def : 0);
    }

    public List<String> getStringList(String path) {
        Object def = defaults.get(path);
        // Only paths whose default is a List are read from the config. None of the defaults set
        // above is a List, so every path yields an empty immutable list.
        if (def instanceof List<?>) {
            return plugin.getConfig().getStringList(path);
        }
        return List.of();
    }
}
