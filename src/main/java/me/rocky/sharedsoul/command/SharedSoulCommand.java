/*
 * Serves three commands from one executor, with the CommandType fixed at construction selecting
 * the behaviour. The reload command requires the admin permission and calls back into the plugin.
 * The toggle command validates its argument and checks a per-type or wildcard permission, then
 * flips that player's stored flag in the database. After the flip it either applies the shared
 * state to the player or copies the player's state into it. The info command prints the shared
 * values and the caller's five flags. Every reply is built from configured messages, '&' color
 * codes are translated, and true is always returned, so Bukkit never prints the command's usage
 * text.
 */
package me.rocky.sharedsoul.command;

import me.rocky.sharedsoul.SharedSoulSurvival;
import me.rocky.sharedsoul.manager.DatabaseManager;
import me.rocky.sharedsoul.manager.SharedStateManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command handler for SharedSoul commands.
 * Handles /soulreload, /soultoggle, /soulinfo
 */
public class SharedSoulCommand implements CommandExecutor {

    private final SharedSoulSurvival plugin;

    /**
     * One value per registered command name; the switch in onCommand has a case for each.
     */
    public enum CommandType { RELOAD, TOGGLE, INFO }

    private final CommandType type;

    public SharedSoulCommand(SharedSoulSurvival plugin, CommandType type) {
        this.plugin = plugin;
        this.type = type;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The prefix is read on every call, so a changed prefix shows immediately after a reload.
        // The INFO lines below are sent without it.
        String prefix = plugin.getConfigManager().getString("messages.prefix");

        switch (type) {
            case RELOAD:
                // Checked before anything else, so a sender without sharedsoul.admin never
                // triggers a reload.
                if (!sender.hasPermission("sharedsoul.admin")) {
                    sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.no-permission")));
                    return true;
                }
                // The confirmation is looked up after the reload, so it comes from the freshly
                // loaded configuration.
                plugin.reload();
                sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.reloaded")));
                break;

            case TOGGLE:
                if (!(sender instanceof Player)) {
                    sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.player-only")));
                    return true;
                }
                Player player = (Player) sender;
                // Only the first argument is used; any extra arguments are ignored.
                if (args.length == 0) {
                    sender.sendMessage(colorize(prefix + "&cUsage: /soultoggle <health|hunger|inventory|xp|potions>"));
                    return true;
                }
                // Lower-casing lets "/soultoggle XP" and "/soultoggle xp" both match "xp", and
                // also fixes the permission node built below.
                String syncType = args[0].toLowerCase();
                // This whitelist guarantees toggleSyncType only ever receives one of its five
                // known names, so its default branches are never reached from here.
                boolean validSync = switch (syncType) {
                    case "health", "hunger", "inventory", "xp", "potions" -> true;
                    default -> false;
                };
                if (!validSync) {
                    sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.sync-invalid-type")));
                    return true;
                }
                String perm = "sharedsoul.sync." + syncType;
                // Either the type-specific node, such as sharedsoul.sync.potions, or the
                // sharedsoul.sync.* node is enough.
                if (!sender.hasPermission(perm) && !sender.hasPermission("sharedsoul.sync.*")) {
                    sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.no-permission")));
                    return true;
                }
                toggleSyncType(player, syncType, prefix);
                break;

            case INFO:
                if (!(sender instanceof Player)) {
                    sender.sendMessage(colorize(prefix + plugin.getConfigManager().getString("messages.player-only")));
                    return true;
                }
                Player p = (Player) sender;
                SharedStateManager sm = plugin.getSharedStateManager();
                String uuid = p.getUniqueId().toString();
                sender.sendMessage(colorize("&c&l=== SharedSoul Status ==="));
                // %.0f rounds half up for display, so a shared health of 19.5 prints as 20.
                sender.sendMessage(colorize("&cHealth: &f" + String.format("%.0f", sm.getSharedHealth())));
                sender.sendMessage(colorize("&6Hunger: &f" + sm.getSharedHunger()));
                sender.sendMessage(colorize("&3Level: &f" + sm.getSharedLevel()));
                sender.sendMessage(colorize("&c☠ Deaths: &f" + sm.getTotalDeaths()));
                sender.sendMessage(colorize("&7Potion Effects: &f" + sm.getSharedPotionEffects().size()));
                sender.sendMessage(colorize("&7Online Players: &f" + sm.getOnlinePlayerCount()));
                sender.sendMessage(colorize("&f"));
                sender.sendMessage(colorize("&7Your sync settings:"));
                // Each flag is a separate database lookup keyed by the caller's UUID string.
                sender.sendMessage(colorize("&7  Heart Sync: &f" + (plugin.getDatabaseManager().isHealthSyncEnabled(uuid) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(colorize("&7  Hunger Sync: &f" + (plugin.getDatabaseManager().isHungerSyncEnabled(uuid) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(colorize("&7  Inventory Sync: &f" + (plugin.getDatabaseManager().isInventorySyncEnabled(uuid) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(colorize("&7  XP Sync: &f" + (plugin.getDatabaseManager().isXpSyncEnabled(uuid) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(colorize("&7  Potion Sync: &f" + (plugin.getDatabaseManager().isPotionsSyncEnabled(uuid) ? "&aEnabled" : "&cDisabled")));
                break;
        }

        // Reached after every successful branch; the early exits also return true.
        return true;
    }

    /**
     * Translates '&' codes into Minecraft section-sign codes, so "&cDisabled" is shown in red.
     */
    private String colorize(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Reads the current stored flag for the named type and writes back its negation, so each call
     * flips it. The result decides both the message and which direction state is copied.
     */
    private void toggleSyncType(Player player, String type, String prefix) {
        String uuid = player.getUniqueId().toString();
        DatabaseManager db = plugin.getDatabaseManager();
        boolean enabled = switch (type) {
            case "health" -> !db.isHealthSyncEnabled(uuid);
            case "hunger" -> !db.isHungerSyncEnabled(uuid);
            case "inventory" -> !db.isInventorySyncEnabled(uuid);
            case "xp" -> !db.isXpSyncEnabled(uuid);
            case "potions" -> !db.isPotionsSyncEnabled(uuid);
            // Unreachable for input coming through onCommand, because the type was already
            // validated there.
            default -> true;
        };
        // The write happens before the state-manager calls below, so the new flag is already
        // stored when they run.
        switch (type) {
            case "health" -> db.setHealthSyncEnabled(uuid, enabled);
            case "hunger" -> db.setHungerSyncEnabled(uuid, enabled);
            case "inventory" -> db.setInventorySyncEnabled(uuid, enabled);
            case "xp" -> db.setXpSyncEnabled(uuid, enabled);
            case "potions" -> db.setPotionsSyncEnabled(uuid, enabled);
        }
        String msgTemplate = enabled
                ? plugin.getConfigManager().getString("messages.sync-toggled-on")
                : plugin.getConfigManager().getString("messages.sync-toggled-off");
        // Capitalizes only the first letter for %type%, so "xp" becomes "Xp" and "potions" becomes
        // "Potions".
        String msg = msgTemplate.replace("%type%", type.substring(0, 1).toUpperCase() + type.substring(1));
        player.sendMessage(colorize(prefix + msg));

        // If enabling, apply current shared state to their player now
        if (enabled) {
            plugin.getSharedStateManager().applySharedStateToPlayer(player);
        } else {
            // If disabling, capture their current state into the shared state
            plugin.getSharedStateManager().syncStateFromPlayer(player);
        }
    }
}
