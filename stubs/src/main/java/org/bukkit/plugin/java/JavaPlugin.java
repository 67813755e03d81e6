// Stand-in for Bukkit's JavaPlugin, whose settings are plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.nio.file.*;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    /**
     * Folder takes the class name here; Bukkit uses plugin.yml's name.
     */
    private final Path configFile = Path.of("plugins", getClass().getSimpleName(), "config.yml");
    private FileConfiguration config;

    public void onEnable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public Bukkit getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }

    public void saveDefaultConfig() {
        if (Files.notExists(configFile)) {
            Bukkit.unchecked(() -> Files.createDirectories(configFile.getParent()));
            Bukkit.unchecked(() -> Files.copy(getClass().getResourceAsStream("/config.yml"), configFile));
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, sets no defaults from the jar's config.yml.
     */
    public void reloadConfig() { config = new FileConfiguration(Bukkit.unchecked(() -> Files.readString(configFile))); }
    public void saveConfig() { Bukkit.unchecked(() -> Files.writeString(configFile, config.saveToString())); }
}
