/*
 * Keeps player account records in the plugin's shared in-memory map, keyed by lower-cased player
 * name, and mirrors that map to users.json in the plugin data folder through the plugin's Gson.
 * loadAllUsers merges the file into the map, and each setter looks up a record, changes it, then
 * rewrites the whole file through saveUser. For a name with no record, lookups return null or
 * false, and setters neither change nor write anything.
 */
package com.altalio.auth;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {
    private final RTNAuth plugin;
    private final File userDataFile;

    public UserManager(RTNAuth plugin) {
        this.plugin = plugin;
        this.userDataFile = new File(plugin.getDataFolder(), "users.json");
    }

    public void loadAllUsers() {
        // A missing file leaves the map as it is and logs nothing.
        if (!userDataFile.exists()) return;

        try (Reader reader = new FileReader(userDataFile)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds UserData
            // values instead of plain maps.
            Type type = new TypeToken<ConcurrentHashMap<String, UserData>>(){}.getType();
            ConcurrentHashMap<String, UserData> loadedData = plugin.getGson().fromJson(reader, type);
            // Gson returns null for an empty file; putAll merges, so file entries replace map
            // entries with the same key and keep the others.
            if (loadedData != null) {
                plugin.getUserDataMap().putAll(loadedData);
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка загрузки пользовательских данных: " + e.getMessage());
        }
    }

    public void saveAllUsers() {
        // FileWriter truncates the file first, and an IOException is only logged, so in-memory
        // changes stay but may not reach disk.
        try (Writer writer = new FileWriter(userDataFile)) {
            plugin.getGson().toJson(plugin.getUserDataMap(), writer);
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка сохранения пользовательских данных: " + e.getMessage());
        }
    }

    // All users live in one file, so saving a single user rewrites the whole file
    public void saveUser(String playerName) {
        saveAllUsers();
    }

    public UserData getUserData(String playerName) {
        // Lower-casing makes "Steve" and "steve" share one record; a null name throws
        // NullPointerException.
        return plugin.getUserDataMap().get(playerName.toLowerCase());
    }

    public void createUserData(String playerName, String password, String email, String ip) {
        UserData userData = new UserData(playerName, password, email, ip);
        // Two-digit day, month and year, then 24-hour time, in the default time zone.
        userData.setRegistrationDate(new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()));
        // put replaces any existing record for this name without checking.
        plugin.getUserDataMap().put(playerName.toLowerCase(), userData);
        saveUser(playerName);
    }

    public boolean isUserRegistered(String playerName) {
        return plugin.getUserDataMap().containsKey(playerName.toLowerCase());
    }

    public void updateLastIP(String playerName, String ip) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setLastIP(ip);
            saveUser(playerName);
        }
    }

    public boolean authenticateUser(String playerName, String password) {
        UserData userData = getUserData(playerName);
        // Exact, case-sensitive string match against the stored value; an unknown name yields
        // false.
        return userData != null && userData.getPassword().equals(password);
    }

    public void setAuthenticated(String playerName, boolean authenticated) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setAuthenticated(authenticated);
            saveUser(playerName);
        }
    }

    public void setCaptchaRequired(String playerName, boolean required) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setCaptchaRequired(required);
            saveUser(playerName);
        }
    }

    public void setEmail(String playerName, String email) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setEmail(email);
            saveUser(playerName);
        }
    }

    public void setBirthDate(String playerName, String birthDate) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setBirthDate(birthDate);
            saveUser(playerName);
        }
    }

    public void setRecoveryPhrase(String playerName, String phrase) {
        UserData userData = getUserData(playerName);
        if (userData != null) {
            userData.setRecoveryPhrase(phrase);
            saveUser(playerName);
        }
    }
}
