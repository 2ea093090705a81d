// Game server API stand-in.
package org.bukkit;

public enum Material {
    AIR, APPLE, DIAMOND
}
