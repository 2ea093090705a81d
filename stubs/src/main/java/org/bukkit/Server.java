// Game server API stand-in.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    public final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Builds a fresh filtered list, where Bukkit returns a view.
     */
    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }
}
