// Stand-in for Bukkit's Sound: those config.yml names.
package org.bukkit;

public enum Sound { ENTITY_WITHER_DEATH, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP }
