/*
 * Tests DeathSpectate against the stub server: before each test any config.yml left by an earlier
 * test is deleted, the plugin is enabled and Alice dies at spot, followed by three ticks so tasks
 * scheduled that soon can run. Each test then checks where Alice or Bob ends up and in which game
 * mode, calling tick to run out the respawn delay.
 */
package org.lantedex.deathSpectate;

import static org.junit.Assert.*;

import java.nio.file.*;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.junit.*;

public class DeathSpectateTest {
    World world = new World("world");
    Location spawn = world.getSpawnLocation(), spot = new Location(world, 9, 64, 9, 0, 0);
    Bukkit server = new Bukkit(world);
    DeathSpectate plugin = new DeathSpectate();
    Player alice = new Player("Alice", spot), bob = new Player("Bob", spawn);
    Path config = Path.of("plugins/DeathSpectate/config.yml");

    @Before
    public void aliceDies() throws Exception {
        Files.deleteIfExists(config);
        plugin.onEnable();
        die(alice);
    }

    void die(Player player) {
        server.callEvent(new PlayerDeathEvent(player));
        server.tick(3);
    }

    @Test
    public void deathSpectatesUnhurtThenRespawns() {
        // The identity checks mean she was not moved from the exact Location where she died.
        assertTrue(alice.getLocation() == spot && alice.getGameMode() == GameMode.ADVENTURE);
        for (Event event : new Event[] {new PlayerDropItemEvent(alice), new PlayerPickupItemEvent(alice),
                new PlayerInteractEvent(alice), new EntityDamageByEntityEvent(alice, bob),
                new EntityDamageByEntityEvent(bob, alice)}) {
            server.callEvent(event);
            assertTrue(event.isCancelled());
        }
        // After 101 more ticks she is expected back at world spawn, since she has no bed.
        server.tick(101);
        assertEquals(spawn, alice.getLocation());
    }

    @Test
    public void quitGoesToTheBedFirst() {
        plugin.onCommand(alice, new Command("dssetspawn"), "", null);
        alice.setBedSpawnLocation(spawn);
        server.callEvent(new PlayerQuitEvent(alice));
        assertTrue(alice.getLocation() == spawn && alice.getGameMode() == GameMode.SURVIVAL);
    }

    @Test
    public void setSpawnIsSavedAndReloaded() throws Exception {
        plugin.onCommand(alice, new Command("dssetspawn"), "", null);
        // The test relies on dssetspawn having written spot's x and z as 9.0, so both become 5.0
        // while 64.0 stays; the reload must pick this up for Bob's x to be 5.
        Files.writeString(config, Files.readString(config).replace("9.0", "5.0"));
        bob.setOp(true);
        plugin.onCommand(bob, new Command("dsreload"), "", null);
        die(bob);
        server.tick(101);
        assertEquals(5, bob.getLocation().getX(), 0);
    }
}
