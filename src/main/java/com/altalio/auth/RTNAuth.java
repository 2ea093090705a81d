/*
 * Plugin entry point: enabling builds the config and user managers, loads stored users, registers
 * the listener and binds each command, and disabling asks UserManager to save all users. It also
 * holds the maps used by the commands and runs the end of login: continueAuth completes at once
 * when captcha is off or stores a sum keyed by lower-case name, and completeAuth marks the player
 * authenticated, records the IP and undoes the hold through the listener.
 */
package com.altalio.auth;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RTNAuth extends JavaPlugin {
    
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * As a ConcurrentHashMap it accepts no null keys or values.
     */
    private final Map<String, UserData> userDataMap = new ConcurrentHashMap<>();
    /**
     * Pending questions keyed by lower-case name, added by continueAuth and removed by a correct
     * /captcha.
     */
    private final Map<String, CaptchaData> captchaDataMap = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private ConfigManager configManager;
    private UserManager userManager;
    private PlayerListener playerListener;
    
    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        userManager = new UserManager(this);
        userManager.loadAllUsers();
        playerListener = new PlayerListener(this);
        getServer().getPluginManager().registerEvents(playerListener, this);
        
        getCommand("auth").setExecutor(new AuthCommand(this));
        getCommand("register").setExecutor(new RegisterCommand(this));
        getCommand("login").setExecutor(new LoginCommand(this));
        getCommand("captcha").setExecutor(new CaptchaCommand(this));
        // One executor serves all three profile commands and tells them apart by command name.
        ProfileCommand profileCommand = new ProfileCommand(this);
        getCommand("email").setExecutor(profileCommand);
        getCommand("date").setExecutor(profileCommand);
        getCommand("phrase").setExecutor(profileCommand);
    }
    
    @Override
    public void onDisable() {
        userManager.saveAllUsers();
    }
    
    public Gson getGson() {
        return gson;
    }
    
    public Map<String, UserData> getUserDataMap() {
        return userDataMap;
    }
    
    public Map<String, CaptchaData> getCaptchaDataMap() {
        return captchaDataMap;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public UserManager getUserManager() {
        return userManager;
    }
    
    /**
     * True only when more than five online players share the address text, so five pass and six
     * trip it; whether the joining player is already counted is up to the caller.
     */
    public boolean isIpLimitReached(String ip) {
        return getServer().getOnlinePlayers().stream()
                .filter(player -> player.getAddress().getAddress().getHostAddress().equals(ip))
                .count() > 5;
    }
    
    public boolean isBotNickname(String playerName) {
        // Any name containing "bot" in any case matches, such as xBoTx, but also Abbott.
        return playerName.toLowerCase().contains("bot");
    }
    
    // Пароль принят: пример, если капча включена, иначе вход
    public void continueAuth(Player player) {
        if (!configManager.isCaptchaEnabled()) {
            completeAuth(player);
            return;
        }
        // Each operand is 1 to 10, so the answer lies between 2 and 20.
        CaptchaData captchaData = new CaptchaData(random.nextInt(10) + 1, random.nextInt(10) + 1);
        captchaDataMap.put(player.getName().toLowerCase(), captchaData);
        userManager.setCaptchaRequired(player.getName(), true);
        player.sendMessage(ChatColor.YELLOW + "| Решите пример: " + captchaData.getQuestion() + " = ? Введите /captcha <результат>.");
    }
    
    public void completeAuth(Player player) {
        userManager.setAuthenticated(player.getName(), true);
        userManager.updateLastIP(player.getName(), player.getAddress().getAddress().getHostAddress());
        PlayerListener.removeAuthEffects(player);
        playerListener.restoreInventoryAfterAuth(player);
        player.sendTitle(ChatColor.GREEN + "Добро пожаловать!", "", 10, 40, 10);
        player.sendMessage(ChatColor.GREEN + "| Вы успешно авторизованы.");
    }
}
