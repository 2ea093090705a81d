// Game server API stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material type) {
    @Override
    public ItemStack clone() {
        return this;
    }
}
