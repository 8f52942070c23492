// Stand-in for Bukkit's plugin manager: plugins by name, and the @EventHandler methods of listeners,
// called by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final List<SimpleEntry<Listener, Method>> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); }
    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    /**
     * The plugin is ignored; Bukkit refuses one that is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
                handlers.add(new SimpleEntry<>(listener, method));
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
    }

    /** A handler that throws is logged and the others still run. */
    public <T extends Event> T callEvent(T event) {
        // Handlers run on cancelled events too; Bukkit skips those marked ignoreCancelled, and its
        // callEvent returns nothing.
        for (SimpleEntry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Bukkit.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + ": " + ex.getCause());
            }
        }
        return event;
    }
}
