/*
 * Locks joining players out of play until they authenticate and keeps their items aside meanwhile.
 * On join it kicks for the IP limit or a bot-like name, stashes the items of players who already
 * have a user record, clears the inventory, applies blinding and slowing effects with flight, then
 * either auto-authenticates a same-IP player or prompts for /register or /login. While the user
 * record is missing or unauthenticated, the other handlers cancel block-to-block movement, item
 * drops and pickups, block changes, damage, hunger, inventory clicks, interaction and
 * non-whitelisted commands. Stashed items return on auto-login, on quit or via
 * restoreInventoryAfterAuth.
 */
package com.altalio.auth;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerListener implements Listener {
    
    private final RTNAuth plugin;
    /**
     * Stashed main inventory per player, keyed by the lower-cased name; an entry lives from join
     * until restorePlayerInventory removes it together with the armor and off-hand entries.
     */
    private final Map<String, ItemStack[]> playerInventories = new HashMap<>();
    private final Map<String, ItemStack[]> playerArmorContents = new HashMap<>();
    private final Map<String, ItemStack> playerOffHandItems = new HashMap<>();
    
    public PlayerListener(RTNAuth plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String playerName = player.getName();
        String playerIP = player.getAddress().getAddress().getHostAddress();
        
        // Both kick checks run before any inventory or effect change, so a kicked player leaves
        // with items and state untouched.
        if (plugin.isIpLimitReached(playerIP)) {
            player.kickPlayer(ChatColor.RED + "Достигнут лимит подключений с одного IP-адреса (максимум 5 аккаунтов)");
            return;
        }
        
        if (plugin.isBotNickname(playerName)) {
            player.kickPlayer(ChatColor.RED + "Недопустимый никнейм. Ник содержит слово 'bot'.");
            return;
        }
        
        // Only players who already have a user record get their items stashed before the clear
        // below; for a new name a later restore finds no entries and changes no items.
        UserData userData = plugin.getUserManager().getUserData(playerName);
        if (userData != null) {
            savePlayerInventory(player);
        }
        
        clearPlayerInventory(player);
        
        applyAuthEffects(player);
        
        showAuthScreen(player, playerName, playerIP);
    }
    
    private void savePlayerInventory(Player player) {
        // The name is lower-cased here, in restorePlayerInventory and in onPlayerQuit, so stash
        // lookups agree whatever the name's case; each stored array is cloned so the stash holds
        // its own array rather than the one the inventory returned.
        String playerName = player.getName().toLowerCase();
        
        // Сохраняем основной инвентарь
        playerInventories.put(playerName, player.getInventory().getContents().clone());
        
        // Сохраняем броню
        playerArmorContents.put(playerName, player.getInventory().getArmorContents().clone());
        
        // Сохраняем предмет в левой руке
        playerOffHandItems.put(playerName, player.getInventory().getItemInOffHand().clone());
    }
    
    /**
     * Empties the main inventory, sets all four armor slots from a null-filled array, puts air in
     * the off-hand, then sends the result to the client with updateInventory.
     */
    private void clearPlayerInventory(Player player) {
        // Очищаем основной инвентарь
        player.getInventory().clear();
        
        // Очищаем броню
        player.getInventory().setArmorContents(new ItemStack[4]);
        
        // Очищаем левую руку
        player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        
        // Обновляем инвентарь
        player.updateInventory();
    }
    
    public void restorePlayerInventory(Player player) {
        // Each part is put back only if it was stashed, then all three entries are removed, so a
        // second call for the same player changes no items and only refreshes the client view.
        String playerName = player.getName().toLowerCase();
        
        // Восстанавливаем основной инвентарь
        ItemStack[] inventory = playerInventories.get(playerName);
        if (inventory != null) {
            player.getInventory().setContents(inventory);
        }
        
        // Восстанавливаем броню
        ItemStack[] armor = playerArmorContents.get(playerName);
        if (armor != null) {
            player.getInventory().setArmorContents(armor);
        }
        
        // Восстанавливаем предмет в левой руке
        ItemStack offHand = playerOffHandItems.get(playerName);
        if (offHand != null) {
            player.getInventory().setItemInOffHand(offHand);
        }
        
        // Удаляем сохраненные данные
        playerInventories.remove(playerName);
        playerArmorContents.remove(playerName);
        playerOffHandItems.remove(playerName);
        
        // Обновляем инвентарь
        player.updateInventory();
    }
    
    private void showAuthScreen(Player player, String playerName, String playerIP) {
        // The record is read again; the screen shown depends on whether it exists and whether its
        // last IP equals the current address string.
        UserData userData = plugin.getUserManager().getUserData(playerName);
        
        // A null record means an unregistered name; the title times are ticks, so a 72000-tick
        // stay at 20 ticks per second keeps it up for an hour while the player registers.
        if (userData == null) {
            // Новый пользователь
            player.sendTitle(ChatColor.GREEN + "RTN OS... Запуск...", ChatColor.YELLOW + "Проверка пользователя...", 10, 72000, 10);
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
            player.sendMessage(ChatColor.GREEN + "| RTN OS запущена.");
            player.sendMessage(ChatColor.GREEN + "| Необходима регистрация нового пользователя.");
            player.sendMessage(ChatColor.GREEN + "| Введите /register email пароль или /reg email пароль.");
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
            
            if (plugin.getConfigManager().isCaptchaEnabled()) {
                player.sendMessage(ChatColor.YELLOW + "| Капча включена. После регистрации будет запрошено решение примера.");
            }
        } else if (userData.getLastIP() != null && userData.getLastIP().equals(playerIP)) {
            // Пользователь с тем же IP - автоматическая авторизация
            plugin.getUserManager().setAuthenticated(playerName, true);
            // A matching last IP is treated as enough: the player is marked authenticated, effects
            // are removed and stashed items restored without any password prompt.
            removeAuthEffects(player);
            restorePlayerInventory(player); // Восстанавливаем инвентарь
            player.sendTitle(ChatColor.GREEN + "Добро пожаловать!", "", 10, 40, 10);
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
            player.sendMessage(ChatColor.GREEN + "| RTN OS... Запуск...");
            player.sendMessage(ChatColor.GREEN + "| RTN OS успешно запущена.");
            player.sendMessage(ChatColor.GREEN + "| Проверка пользователя...");
            player.sendMessage(ChatColor.GREEN + "| В проверке нет необходимости.");
            player.sendMessage(ChatColor.GREEN + "| Приятной игры на сервере Russian Trees Network, " + player.getName() + "!");
            player.sendMessage(ChatColor.GREEN + "| Справка по командам сервера: /os help");
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
        } else {
            // Существующий пользователь с другим IP
            player.sendTitle(ChatColor.RED + "Авторизация", ChatColor.YELLOW + "Введите /login пароль", 10, 72000, 10);
            // Reached by a known player from a different IP or with no stored IP; the one-hour
            // title asks for /login.
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
            player.sendMessage(ChatColor.GREEN + "| RTN OS... Запуск...");
            player.sendMessage(ChatColor.GREEN + "| RTN OS успешно запущена.");
            player.sendMessage(ChatColor.GREEN + "| Проверка пользователя...");
            player.sendMessage(ChatColor.GREEN + "| Введите /login пароль.");
            
            if (plugin.getConfigManager().isCaptchaEnabled()) {
                player.sendMessage(ChatColor.YELLOW + "| Капча включена. После ввода пароля будет запрошено решение примера.");
            }
            player.sendMessage(ChatColor.GRAY + "───────────────────────────────────");
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Quit cleanup uses the lower-cased name for the authentication flag, the captcha flag and
        // the pending captcha data, while join passes the name unchanged to the user manager.
        String playerName = player.getName().toLowerCase();
        
        plugin.getUserManager().setAuthenticated(playerName, false);
        plugin.getUserManager().setCaptchaRequired(playerName, false);
        plugin.getCaptchaDataMap().remove(playerName);
        
        // Возвращаем сохраненный инвентарь при выходе, иначе предметы пропадут
        restorePlayerInventory(player);
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        // The same guard as in the other handlers: no user record, or a record not yet
        // authenticated, blocks the action.
        if (userData == null || !userData.isAuthenticated()) {
            // Only a change of block coordinates is cancelled, so looking around and moving inside
            // one block pass; e.g. x going from 10.2 to 10.8 stays in block 10 and is allowed,
            // while 10.8 to 11.1 is cancelled.
            if (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
                event.getFrom().getBlockY() != event.getTo().getBlockY() ||
                event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        if (userData == null || !userData.isAuthenticated()) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onPlayerPickupItem(EntityPickupItemEvent event) {
        // This event can involve any entity, so only a Player is checked and other entities pick
        // up as usual.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            UserData userData = plugin.getUserManager().getUserData(player.getName());
            
            if (userData == null || !userData.isAuthenticated()) {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        if (userData == null || !userData.isAuthenticated()) {
            // substring(1) drops the leading slash and lower-casing makes matching
            // case-insensitive; e.g. "/Login secret" becomes "login secret", whose first word
            // "login" passes.
            String command = event.getMessage().substring(1).toLowerCase();
            // Сравниваем только имя команды, без аргументов
            String commandName = command.split(" ")[0];
            
            // Ten names pass: register, login and captcha with their short forms, plus email,
            // date, phrase and auth; anything else, including a prefixed form such as
            // "plugin:login", is cancelled with a warning.
            if (!commandName.equals("register") && !commandName.equals("reg") &&
                !commandName.equals("login") && !commandName.equals("log") &&
                !commandName.equals("captcha") && !commandName.equals("cap") &&
                !commandName.equals("email") && !commandName.equals("date") &&
                !commandName.equals("phrase") && !commandName.equals("auth")) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Сначала авторизуйтесь!");
            }
        }
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        if (userData == null || !userData.isAuthenticated()) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        if (userData == null || !userData.isAuthenticated()) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            UserData userData = plugin.getUserManager().getUserData(player.getName());
            
            if (userData == null || !userData.isAuthenticated()) {
                // Damage is cancelled here as well as blocked by the invulnerable flag set in
                // applyAuthEffects.
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            UserData userData = plugin.getUserManager().getUserData(player.getName());
            
            if (userData == null || !userData.isAuthenticated()) {
                // Keeps the food level fixed while the player waits at the login screen.
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            UserData userData = plugin.getUserManager().getUserData(player.getName());
            
            if (userData == null || !userData.isAuthenticated()) {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        
        if (userData == null || !userData.isAuthenticated()) {
            event.setCancelled(true);
        }
    }
    
    /**
     * Integer.MAX_VALUE durations make both effects last until removed; amplifiers are zero-based,
     * so 1 is blindness II and 6 is slowness VII, and the false flags turn off ambient styling and
     * particles. Flight is both allowed and switched on so the player hovers instead of falling,
     * with gravity left on.
     */
    private void applyAuthEffects(Player player) {
        // Эффект слепоты (почти без видимости)
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        // Эффект медлительности 7 (сильное замедление)
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, Integer.MAX_VALUE, 6, false, false));
        // Неуязвимость
        player.setInvulnerable(true);
        // Разрешаем полет
        player.setAllowFlight(true);
        // Включаем полет
        player.setFlying(true);
        // Включаем гравитацию
        player.setGravity(true);
    }
    
    /**
     * Static so callers need no listener instance; it reverses blindness, slowness,
     * invulnerability and flight and closes any open inventory, but leaves gravity as
     * applyAuthEffects set it.
     */
    public static void removeAuthEffects(Player player) {
        // Снимаем эффекты с игрока
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.setInvulnerable(false);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.closeInventory();
    }
    
    /**
     * Public entry point that only delegates to restorePlayerInventory, for callers outside this
     * listener.
     */
    public void restoreInventoryAfterAuth(Player player) {
        restorePlayerInventory(player);
    }
}
