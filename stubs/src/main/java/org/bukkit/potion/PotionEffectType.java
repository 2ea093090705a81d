// Game server API stand-in.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, SLOWNESS
}
