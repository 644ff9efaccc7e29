package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Paper's PluginManager: the loaded plug-ins, and events handed to their listeners. */
public class PluginManager {

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, method, plugin));
        }
    }

    /**
     * Hands the event to every handler whose parameter is the event's own class, lowest priority
     * first, and returns it; one with ignoreCancelled is skipped once the event is cancelled. A
     * handler that throws is logged, as on Paper, and the rest still run.
     */
    public <T extends Event> T callEvent(T event) {
        handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0] == event.getClass())
                .sorted(Comparator.comparing(handler -> handler.method().getAnnotation(EventHandler.class).priority()))
                .forEach(handler -> {
                    if (handler.method().getAnnotation(EventHandler.class).ignoreCancelled()
                            && event instanceof Cancellable cancellable && cancellable.isCancelled()) return;
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        handler.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                        cause.printStackTrace();
                    }
                });
        return event;
    }

    private record Handler(Listener listener, Method method, JavaPlugin plugin) {
    }
}
