/*
 * Keeps per-player sync switches and one shared death counter in an SQLite file over a single JDBC
 * connection. initialize opens the connection and creates both tables if they are absent, and it
 * must run before any other method. Reads catch SQL errors, log them and return a default: sync
 * on, or zero deaths. Every write goes through update, which logs an SQLException instead of
 * throwing it. A setter inserts the player's row first so that the following UPDATE has a row to
 * change.
 */
package me.rocky.sharedsoul.manager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.rocky.sharedsoul.SharedSoulSurvival;

/**
 * Stores each player's sync toggles and the shared death count in SQLite, in the plugin's data
 * folder under database.filename. A player's sync is on until that player turns it off.
 */
public class DatabaseManager {

    private final SharedSoulSurvival plugin;
    /**
     * Set by initialize. If DriverManager fails, it stays null and close skips it.
     */
    private Connection connection;

    public DatabaseManager(SharedSoulSurvival plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        File folder = plugin.getDataFolder();
        // SQLite needs the parent folder to create the file. mkdirs does nothing when the folder
        // already exists, and its result is not checked.
        folder.mkdirs();
        File file = new File(folder, plugin.getConfigManager().getString("database.filename"));
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // Each sync column defaults to 1, so a row added by ensurePlayerExists starts with
                // all five syncs on.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY,"
                        + " health INTEGER NOT NULL DEFAULT 1, hunger INTEGER NOT NULL DEFAULT 1,"
                        + " inventory INTEGER NOT NULL DEFAULT 1, xp INTEGER NOT NULL DEFAULT 1,"
                        + " potions INTEGER NOT NULL DEFAULT 1)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS stats (id INTEGER PRIMARY KEY,"
                        + " total_deaths INTEGER NOT NULL DEFAULT 0)");
                // Creates the single stats row with id 1 at 0 without resetting it on later
                // starts. getTotalDeaths and setTotalDeaths touch only that row.
                statement.executeUpdate("INSERT OR IGNORE INTO stats (id) VALUES (1)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open the database " + file + ": " + e.getMessage());
        }
    }

    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not close the database: " + e.getMessage());
        }
    }

    /**
     * When the uuid is already present, INSERT OR IGNORE leaves the existing row and its toggles
     * unchanged.
     */
    public void ensurePlayerExists(String uuid) {
        update("INSERT OR IGNORE INTO players (uuid) VALUES (?)", uuid);
    }

    public int getTotalDeaths() {
        try (PreparedStatement statement = connection.prepareStatement("SELECT total_deaths FROM stats WHERE id = 1");
             ResultSet result = statement.executeQuery()) {
            // A missing stats row reads as 0.
            return result.next() ? result.getInt(1) : 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read the death count: " + e.getMessage());
            return 0;
        }
    }

    public void setTotalDeaths(int deaths) {
        // Stores the given count outright; nothing here adds to the old value.
        update("UPDATE stats SET total_deaths = ? WHERE id = 1", deaths);
    }

    public boolean isHealthSyncEnabled(String uuid) { return isSyncEnabled(uuid, "health"); }
    public boolean isHungerSyncEnabled(String uuid) { return isSyncEnabled(uuid, "hunger"); }
    public boolean isInventorySyncEnabled(String uuid) { return isSyncEnabled(uuid, "inventory"); }
    public boolean isXpSyncEnabled(String uuid) { return isSyncEnabled(uuid, "xp"); }
    public boolean isPotionsSyncEnabled(String uuid) { return isSyncEnabled(uuid, "potions"); }

    public void setHealthSyncEnabled(String uuid, boolean enabled) { setSyncEnabled(uuid, "health", enabled); }
    public void setHungerSyncEnabled(String uuid, boolean enabled) { setSyncEnabled(uuid, "hunger", enabled); }
    public void setInventorySyncEnabled(String uuid, boolean enabled) { setSyncEnabled(uuid, "inventory", enabled); }
    public void setXpSyncEnabled(String uuid, boolean enabled) { setSyncEnabled(uuid, "xp", enabled); }
    public void setPotionsSyncEnabled(String uuid, boolean enabled) { setSyncEnabled(uuid, "potions", enabled); }

    /**
     * column is one of the fixed sync column names above, never player input.
     */
    private boolean isSyncEnabled(String uuid, String column) {
        // JDBC can bind values but not column names, so the column is joined into the SQL text
        // while the uuid is bound.
        try (PreparedStatement statement = connection.prepareStatement("SELECT " + column + " FROM players WHERE uuid = ?")) {
            statement.setString(1, uuid);
            try (ResultSet result = statement.executeQuery()) {
                // A player with no row counts as enabled, matching the column default of 1.
                // Otherwise the stored integer is read as a boolean, so 0 means off.
                return !result.next() || result.getBoolean(1);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read " + column + " sync for " + uuid + ": " + e.getMessage());
            // A read error also counts as enabled, the same as a missing row.
            return true;
        }
    }

    private void setSyncEnabled(String uuid, String column, boolean enabled) {
        // Without this row, the UPDATE below would match nothing for a new player and the choice
        // would be lost.
        ensurePlayerExists(uuid);
        update("UPDATE players SET " + column + " = ? WHERE uuid = ?", enabled, uuid);
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters count from 1, so values[i] binds to parameter i + 1. The values must
            // match the ? marks in sql, in order.
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            // The changed-row count is ignored, so an UPDATE that matches no row fails silently.
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not update the database: " + e.getMessage());
        }
    }
}
