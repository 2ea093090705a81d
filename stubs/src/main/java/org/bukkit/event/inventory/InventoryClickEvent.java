// Game server API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {
    public InventoryClickEvent(Player player) {
        super(player);
    }

    /**
     * Typed as Player; Bukkit returns a HumanEntity.
     */
    public Player getWhoClicked() {
        return player;
    }
}
