package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/** Stand-in for Paper's Bukkit: static access to the running stand-in Server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Replaces the server on every call, unlike Bukkit, which throws once a server is set.
     */
    public static void setServer(Server running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static CommandSender getConsoleSender() {
        return server;
    }

    public static List<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
