// Stand-in for Bukkit's World.
package org.bukkit;

public record World(String getName) {
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0, 0, 0); }
}
