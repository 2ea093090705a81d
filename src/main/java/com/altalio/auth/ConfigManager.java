/*
 * Prepares config.yml when constructed and exposes three settings from it: the captcha switch, the
 * register command text and the list of register fields. The constructor writes the bundled file
 * only if none exists, then reloads it from disk, adds code defaults for missing keys and saves
 * the result.
 */
package com.altalio.auth;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    
    private final RTNAuth plugin;
    private FileConfiguration config;
    
    public ConfigManager(RTNAuth plugin) {
        this.plugin = plugin;
        saveDefaultConfig();
        loadConfig();
    }
    
    private void saveDefaultConfig() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            // Passing false never overwrites an existing file.
            plugin.saveResource("config.yml", false);
        }
    }
    
    private void loadConfig() {
        plugin.reloadConfig();
        config = plugin.getConfig();
        
        // Значения по умолчанию
        config.addDefault("captcha.enabled", true);
        config.addDefault("register.command", "/register \"email\" \"password\"");
        config.addDefault("register.available_fields", Arrays.asList("email", "password", "birth_date", "recovery_phrase"));
        
        // Копируем значения по умолчанию в конфиг
        config.options().copyDefaults(true);
        // With copyDefaults on, saving writes each added default the file lacks, so a missing
        // captcha.enabled is written as true.
        plugin.saveConfig();
    }
    
    public boolean isCaptchaEnabled() {
        return config.getBoolean("captcha.enabled", true);
    }
    
    public String getRegisterCommand() {
        return config.getString("register.command", "/register \"email\" \"password\"");
    }
    
    public List<String> getAvailableFields() {
        // Because a default list was registered, a file without this key still yields the four
        // default field names.
        return config.getStringList("register.available_fields");
    }
}
