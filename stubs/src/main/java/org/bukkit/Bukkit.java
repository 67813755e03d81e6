// Stand-in for Bukkit and the server: one world, its plug-in manager and scheduler.
package org.bukkit;

import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Callable;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {
    private static Bukkit server;
    private final World world;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private long currentTick;

    public Bukkit(World world) {
        this.world = world;
        server = this;
    }

    public static Bukkit getServer() { return server; }
    public static Bukkit getScheduler() { return server; }
    public static List<World> getWorlds() { return List.of(server.world); }
    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }
    public Bukkit getPluginManager() { return this; }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Handler exceptions propagate as IllegalStateException here, while Bukkit logs them and goes
     * on with the other handlers.
     */
    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in registration order, without Bukkit's priorities or
                // ignoreCancelled checks.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    unchecked(() -> method.invoke(listener, event));
                }
            }
        }
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(currentTick + Math.max(delay, 1), tick -> new ArrayList<>()).add(task);
    }

    /**
     * Scheduled tasks run only when this is called; a Bukkit server advances ticks on its own.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tasks.getOrDefault(++currentTick, List.of()).forEach(Runnable::run);
            tasks.remove(currentTick);
        }
    }

    public static <T> T unchecked(Callable<T> work) {
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The start: enables the jar args[0], lets player args[1] join and die, runs args[2] ticks.
    public static void main(String[] args) throws Exception {
        Bukkit server = new Bukkit(new World("world"));
        ClassLoader loader = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, Bukkit.class.getClassLoader());
        Map<?, ?> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
        Player player = new Player(args[1], server.world.getSpawnLocation());
        server.callEvent(new PlayerJoinEvent(player));
        server.callEvent(new PlayerDeathEvent(player));
        server.tick(Integer.parseInt(args[2]));
    }
}
