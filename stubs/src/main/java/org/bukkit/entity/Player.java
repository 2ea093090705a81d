// Game server API stand-in.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    public final List<String> received = new ArrayList<>();
    public InetSocketAddress address;
    public boolean online, invulnerable, allowFlight, flying, gravity = true;

    public Player(String name) {
        this.name = name;
    }

    private void show(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " / " + subtitle);
    }

    /**
     * Only clears the online flag and logs; Bukkit disconnects the player.
     */
    public void kickPlayer(String reason) {
        online = false;
        show("kick: " + reason);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here; Bukkit resends the inventory to the client.
     */
    public void updateInventory() {
    }

    /**
     * Empty here; Bukkit closes any open inventory view.
     */
    public void closeInventory() {
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        show("effect on: " + effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            show("effect off: " + type);
        }
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
        show("invulnerable: " + invulnerable);
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        show("allow flight: " + allowFlight);
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
        show("flying: " + flying);
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }
}
