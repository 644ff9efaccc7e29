package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Paper's JavaPlugin: a plug-in that the stand-in Server loads, with its data folder,
 * config.yml, commands and a logger that prints "[Name] text".
 */
public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in Server once it has constructed the plug-in. */
    public void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                server.print("[" + getName() + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return description.getName();
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null unless the command is declared in a plugin.yml. */
    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            config = FileConfiguration.load(configFile());
        } catch (IOException e) {
            logger.severe("Could not load config.yml: " + e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    /** Copies the config.yml bundled beside plugin.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = new URL(description.getUrl(), "config.yml").openStream()) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            logger.severe("Could not save the default config.yml: " + e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
