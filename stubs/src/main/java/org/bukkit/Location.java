// Stand-in for Bukkit's Location: a value that never changes, so clone() is itself.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ, float getYaw, float getPitch) {
    public Location clone() { return this; }
}
