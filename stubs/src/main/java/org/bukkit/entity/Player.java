// Stand-in for Bukkit's Player and spigot(): always online, no flight; prints what it is shown.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.*;

public class Player implements CommandSender, Entity {
    private final String name;
    private final Set<PotionEffectType> potionEffects = new HashSet<>();
    private Location location, bedSpawnLocation;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, invulnerable;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public Location getLocation() { return location; }
    public void teleport(Location location) { this.location = location; }
    public Location getBedSpawnLocation() { return bedSpawnLocation; }
    public void setBedSpawnLocation(Location location) { bedSpawnLocation = location; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    /**
     * Flight setters and setFireTicks ignore their arguments here, while Bukkit applies them.
     */
    public void setAllowFlight(boolean allowFlight) {}
    public void setFlying(boolean flying) {}
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Only the type is kept, so effects never wear off, unlike Bukkit's timed effects.
     */
    public void addPotionEffect(PotionEffect effect) { potionEffects.add(effect.getType()); }
    public void removePotionEffect(PotionEffectType type) { potionEffects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return potionEffects.contains(type); }
    public void setFireTicks(int ticks) {}
    public boolean isOnline() { return true; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Every permission follows the op flag here, ignoring Bukkit's permission defaults and grants.
     */
    public boolean hasPermission(String permission) { return op; }
    public void sendMessage(String message) { System.out.println(name + ": " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage(title + " / " + subtitle);
    }

    public void resetTitle() {}
    public void playSound(Location location, Sound sound, float volume, float pitch) { sendMessage("(" + sound + ")"); }

    public Player spigot() { return this; }

    public void respawn() {
        Location spawn = bedSpawnLocation != null ? bedSpawnLocation : Bukkit.getWorlds().get(0).getSpawnLocation();
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, spawn);
        Bukkit.getServer().callEvent(event);
        teleport(event.getRespawnLocation());
    }
}
