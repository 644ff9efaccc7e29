/*
 * Runs the plugin's lifecycle: on enable it builds the configuration, database and shared-state
 * managers in that order, then wires three commands and one event listener to them, and hooks
 * PlaceholderAPI when that plugin is present. Commands and listeners never keep their own manager
 * references; they call the getters here on each use. That matters because reload swaps in a new
 * SharedStateManager. On disable only the database is closed.
 */
package me.rocky.sharedsoul;

import me.rocky.sharedsoul.command.SharedSoulCommand;
import me.rocky.sharedsoul.listener.EventListener;
import me.rocky.sharedsoul.manager.ConfigManager;
import me.rocky.sharedsoul.manager.DatabaseManager;
import me.rocky.sharedsoul.manager.SharedStateManager;
import me.rocky.sharedsoul.placeholder.SharedSoulPlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for SharedSoul Survival.
 * Handles plugin lifecycle and manager initialization.
 */
public class SharedSoulSurvival extends JavaPlugin {

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private SharedStateManager sharedStateManager;
    /**
     * Set once in onEnable and records whether the placeholder expansion was registered; reload
     * leaves it unchanged.
     */
    private boolean placeholderAPIEnabled;

    @Override
    public void onEnable() {
        // Load configuration
        configManager = new ConfigManager(this);
        // Configuration is loaded first so its values are in place before any manager below is
        // constructed.
        configManager.loadDefaults();

        // Initialize database
        databaseManager = new DatabaseManager(this);
        // The database must be ready before the listener is registered, because the join handler
        // writes a player row as soon as a player connects.
        databaseManager.initialize();

        // Initialize shared state manager
        sharedStateManager = new SharedStateManager(this);

        // Register commands
        getCommand("soulreload").setExecutor(new SharedSoulCommand(this, SharedSoulCommand.CommandType.RELOAD));
        // Each command name gets its own executor instance, and the CommandType passed in decides
        // which branch of onCommand runs.
        getCommand("soultoggle").setExecutor(new SharedSoulCommand(this, SharedSoulCommand.CommandType.TOGGLE));
        getCommand("soulinfo").setExecutor(new SharedSoulCommand(this, SharedSoulCommand.CommandType.INFO));

        // Register events
        getServer().getPluginManager().registerEvents(new EventListener(this), this);

        // Hook into PlaceholderAPI if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is only constructed and registered when PlaceholderAPI is loaded, so
            // its classes are not touched on servers without it.
            new SharedSoulPlaceholderExpansion(this).register();
            placeholderAPIEnabled = true;
        } else {
            placeholderAPIEnabled = false;
        }

        // Send colored startup message
        sendStartupMessage();
    }

    @Override
    public void onDisable() {
        // Close database connection
        if (databaseManager != null) {
            // The null check covers a disable that follows an enable which failed before the
            // database manager was assigned.
            databaseManager.close();
        }
    }

    /**
     * Sends the banner straight to the console with raw § color codes, showing the plugin version
     * from its descriptor and the server version string.
     */
    private void sendStartupMessage() {
        String version = getDescription().getVersion();
        String server = Bukkit.getVersion();

        Bukkit.getConsoleSender().sendMessage("§a[SharedSoul] Enabling SharedSoul v" + version);
        Bukkit.getConsoleSender().sendMessage("§f");
        Bukkit.getConsoleSender().sendMessage("§c   ▄▀▀▀▄");
        Bukkit.getConsoleSender().sendMessage("§c  █     █  §fSharedSoul v" + version);
        Bukkit.getConsoleSender().sendMessage("§c   ▀▄▄▄▀   §7Running on Paper - " + server);
        Bukkit.getConsoleSender().sendMessage("§c  Developed by Maple Forge");
        Bukkit.getConsoleSender().sendMessage("§f");
    }

    public void reload() {
        configManager.reload();
        // Replaces the whole shared-state manager rather than reloading it. Code that cached the
        // old instance would keep using it, which is why callers always go through
        // getSharedStateManager.
        sharedStateManager = new SharedStateManager(this);
        getLogger().info("SharedSoul configuration reloaded!");
    }

    // Getters
    public ConfigManager getConfigManager() { return configManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public SharedStateManager getSharedStateManager() { return sharedStateManager; }
    public boolean isPlaceholderAPIEnabled() { return placeholderAPIEnabled; }
}
