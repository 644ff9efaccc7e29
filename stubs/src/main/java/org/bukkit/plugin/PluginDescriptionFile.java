package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Paper's PluginDescriptionFile: a plug-in's plugin.yml, read from where it was found. */
public class PluginDescriptionFile {

    private final URL url;
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(URL url) throws IOException {
        this.url = url;
        try (InputStream in = url.openStream()) {
            yaml = new Yaml().load(in);
        }
    }

    /** Where plugin.yml was found; the plug-in's other bundled files lie beside it. */
    public URL getUrl() {
        return url;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return (Map<String, Object>) yaml.getOrDefault("commands", Map.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
    }
}
