// Game server API stand-in.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand = new ItemStack(Material.AIR);

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        contents = Arrays.copyOf(items, 36);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = Arrays.copyOf(items, 4);
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    /**
     * Leaves armour and off hand, unlike Bukkit's clear.
     */
    public void clear() {
        contents = new ItemStack[36];
    }

    /**
     * A full inventory throws here; Bukkit returns the leftovers.
     */
    public void addItem(ItemStack item) {
        contents[Arrays.asList(contents).indexOf(null)] = item;
    }

    @Override
    public String toString() {
        return "inventory " + Arrays.stream(contents).filter(Objects::nonNull).toList()
                + ", armour " + Arrays.toString(armor) + ", off hand " + offHand;
    }
}
