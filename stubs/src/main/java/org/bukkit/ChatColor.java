// Game server API stand-in.
package org.bukkit;

public final class ChatColor {
    public static final String GREEN = "\u00a7a", RED = "\u00a7c", YELLOW = "\u00a7e", GRAY = "\u00a77";
}
