/*
 * Turns a player's death into a timed ghost phase. On death it records the location and forces a
 * respawn at that spot, then makes the player an invisible, invulnerable, flying adventure-mode
 * player. A once-per-second countdown then sends them to a safe spawn in survival mode. The
 * deathLocations map marks who is mid-phase, and the quit, join and respawn handlers check it. The
 * pickup, drop, interact and damage blockers instead detect spectators from invulnerability plus
 * invisibility. Two commands set a custom spawn and reload the config.
 */
package org.lantedex.deathSpectate;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class DeathSpectate extends JavaPlugin implements Listener {
    private FileConfiguration config;
    private Location customSpawn = null;
    /**
     * A UUID key marks a player between death and the end of the countdown; the countdown task and
     * the quit handler remove it.
     */
    private final HashMap<UUID, Location> deathLocations = new HashMap<>();
    /**
     * Holds the countdown task's remaining seconds per player and is cleared together with the
     * death location.
     */
    private final HashMap<UUID, Integer> spectateCountdowns = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = getConfig();
        loadCustomSpawn();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("DeathSpectate enabled!");
    }

    /**
     * If the section is missing or its world is not loaded, customSpawn keeps its previous value,
     * so a reload with a bad world name leaves the old spawn in place.
     */
    private void loadCustomSpawn() {
        if (config.contains("custom-spawn")) {
            String worldName = config.getString("custom-spawn.world");
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                double x = config.getDouble("custom-spawn.x");
                double y = config.getDouble("custom-spawn.y");
                double z = config.getDouble("custom-spawn.z");
                float yaw = (float) config.getDouble("custom-spawn.yaw");
                float pitch = (float) config.getDouble("custom-spawn.pitch");
                customSpawn = new Location(world, x, y, z, yaw, pitch);
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        deathLocations.put(player.getUniqueId(), player.getLocation().clone());

        sendMessage(player, "death-message");
        playSound(player, "sound-death");

        // Skip the death screen by forcing an automatic respawn
        Bukkit.getScheduler().runTaskLater(this, player.spigot()::respawn, 2L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // A player leaving mid-phase is moved to a safe spawn and restored to survival state
        // first. The running countdown then sees them offline and finishes on its next run.
        if (deathLocations.containsKey(uuid)) {
            teleportToSafeSpawn(player);
            resetPlayer(player);
            deathLocations.remove(uuid);
            spectateCountdowns.remove(uuid);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (deathLocations.containsKey(uuid)) {
            activateSpectateMode(player);
            startRespawnCountdown(player);
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (deathLocations.containsKey(uuid)) {
            // The player reappears at the recorded death point rather than the normal spawn.
            event.setRespawnLocation(deathLocations.get(uuid));

            // The mode changes wait one tick so they run after the respawn has finished, not
            // inside the event.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                activateSpectateMode(player);
                startRespawnCountdown(player);
            }, 1L);
        }
    }

    private void teleportToSafeSpawn(Player player) {
        Location bedSpawn = player.getBedSpawnLocation();
        // Lookup order is bed spawn, then the custom spawn, then the spawn of the first world in
        // Bukkit's world list.
        Location spawnLoc = bedSpawn != null ? bedSpawn :
                (customSpawn != null ? customSpawn :
                        Bukkit.getWorlds().get(0).getSpawnLocation());

        player.teleport(spawnLoc);
    }

    private void activateSpectateMode(Player player) {
        player.setGameMode(GameMode.ADVENTURE);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setInvulnerable(true);
        // 999999 ticks is about 13.9 hours, enough to outlast any countdown. The effect doubles as
        // the marker isSpectating checks, and resetPlayer removes it.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 999999, 1, false, false));
    }

    private void startRespawnCountdown(Player player) {
        // spectate-time is read in ticks and cut to whole seconds by integer division. For
        // example, 100 becomes 5 and 30 becomes 1. Any value under 20 gives 0, which respawns the
        // player on the task's first run.
        int totalTicks = config.getInt("spectate-time", 100);
        int totalSeconds = totalTicks / 20;
        UUID uuid = player.getUniqueId();

        spectateCountdowns.put(uuid, totalSeconds);

        // Runs once per second, showing the remaining time until the player is respawned
        new BukkitRunnable() {
            int secondsLeft = totalSeconds;

            @Override
            public void run() {
                // Either going offline or running out of time ends the phase and clears both maps
                // before the task cancels itself.
                if (!player.isOnline() || secondsLeft <= 0) {
                    respawnPlayer(player);
                    deathLocations.remove(uuid);
                    spectateCountdowns.remove(uuid);
                    cancel();
                    return;
                }

                // The config text can use & color codes, which are turned into § here; {seconds}
                // is filled with the current count.
                String title = config.getString("title-death", "§cRIP").replace("&", "§");
                String subtitle = config.getString("subtitle-death", "§7Respawn in {seconds} seconds")
                        .replace("{seconds}", String.valueOf(secondsLeft))
                        .replace("&", "§");

                // The title has no fades and stays for 20 ticks, which matches the task period, so
                // each title holds until the next one replaces it.
                player.sendTitle(title, subtitle, 0, 20, 0);
                playSound(player, "sound-tick");

                secondsLeft--;
                spectateCountdowns.put(uuid, secondsLeft);
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    private void respawnPlayer(Player player) {
        teleportToSafeSpawn(player);
        resetPlayer(player);
        sendMessage(player, "respawn-message");
        playSound(player, "sound-respawn");
    }

    /**
     * This undoes every change made by activateSpectateMode and also clears the title and any
     * fire.
     */
    private void resetPlayer(Player player) {
        player.setGameMode(GameMode.SURVIVAL);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setInvulnerable(false);
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        player.resetTitle();
        player.setFireTicks(0);
    }

    /**
     * Anyone who is both invulnerable and invisible counts as spectating, even if those states
     * came from something other than this class.
     */
    private boolean isSpectating(Player player) {
        return player.isOnline() &&
                player.isInvulnerable() &&
                player.hasPotionEffect(PotionEffectType.INVISIBILITY);
    }

    @EventHandler
    public void onPickup(PlayerPickupItemEvent event) {
        if (isSpectating(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (isSpectating(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (isSpectating(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // This keeps spectators from taking damage.
        if (event.getEntity() instanceof Player player && isSpectating(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        // This stops spectators from dealing damage to any entity.
        if (event.getDamager() instanceof Player player && isSpectating(player)) {
            event.setCancelled(true);
        }
    }

    private void sendMessage(Player player, String path) {
        if (config.contains(path)) {
            player.sendMessage(config.getString(path).replace("&", "§"));
        }
    }

    /**
     * An unknown name makes Sound.valueOf throw IllegalArgumentException, and that sound is
     * skipped silently. Volume and pitch are both 1.
     */
    private void playSound(Player player, String path) {
        if (config.contains(path)) {
            try {
                Sound sound = Sound.valueOf(config.getString(path));
                player.playSound(player.getLocation(), sound, 1, 1);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders get false, which Bukkit treats as a failed command.
        if (!(sender instanceof Player player)) return false;

        if (command.getName().equalsIgnoreCase("dssetspawn")) {
            // The spawn is kept in memory so it applies at once, and it is written to the config
            // so loadCustomSpawn restores it after a restart.
            customSpawn = player.getLocation().clone();
            config.set("custom-spawn.world", customSpawn.getWorld().getName());
            config.set("custom-spawn.x", customSpawn.getX());
            config.set("custom-spawn.y", customSpawn.getY());
            config.set("custom-spawn.z", customSpawn.getZ());
            config.set("custom-spawn.yaw", customSpawn.getYaw());
            config.set("custom-spawn.pitch", customSpawn.getPitch());
            saveConfig();

            player.sendMessage("§aDeathSpectate spawn set and saved!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("dsreload")) {
            if (!sender.hasPermission("deathspectate.reload")) {
                sender.sendMessage("§cYou don't have permission!");
                return true;
            }
            // reloadConfig rereads the file, so the config field is fetched again and the custom
            // spawn is reloaded from the fresh values.
            reloadConfig();
            config = getConfig();
            loadCustomSpawn();
            sender.sendMessage("§aDeathSpectate config reloaded!");
            return true;
        }

        return false;
    }
}
