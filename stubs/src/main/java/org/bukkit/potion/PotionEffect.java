// Stand-in for Bukkit's PotionEffect.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int duration, int amplifier, boolean ambient, boolean particles) {}
