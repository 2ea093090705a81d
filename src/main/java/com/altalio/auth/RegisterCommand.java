/*
 * Handles /register for players without an account. The register.command template names the
 * arguments: each quoted field that ConfigManager lists as available takes the next argument in
 * order. The collected values create the account, and continueAuth then starts login.
 */
package com.altalio.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor {
    
    /**
     * Matches a double-quoted word such as "email"; group 1 is the name without quotes.
     */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"");
    private final RTNAuth plugin;
    
    public RegisterCommand(RTNAuth plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }
        Player player = (Player) sender;
        UserManager userManager = plugin.getUserManager();
        if (userManager.isUserRegistered(player.getName())) {
            player.sendMessage(ChatColor.RED + "Вы уже зарегистрированы! Введите /login пароль.");
            return true;
        }
        
        // Поля берутся из register.command в том порядке, в каком они там записаны
        String format = plugin.getConfigManager().getRegisterCommand();
        Map<String, String> values = new HashMap<>();
        Matcher matcher = FIELD.matcher(format);
        while (matcher.find()) {
            if (plugin.getConfigManager().getAvailableFields().contains(matcher.group(1))) {
                if (values.size() == args.length) {
                    player.sendMessage(ChatColor.RED + "Использование: " + format);
                    return true;
                }
                // The count taken so far indexes the next argument; a field named twice overwrites
                // itself without growing the map, so the following field reuses the same argument.
                values.put(matcher.group(1), args[values.size()]);
            }
        }
        
        // Arguments beyond the last field are ignored, and password or email absent from the
        // template reach createUserData as null.
        String playerName = player.getName();
        userManager.createUserData(playerName, values.get("password"), values.get("email"),
                player.getAddress().getAddress().getHostAddress());
        if (values.containsKey("birth_date")) {
            userManager.setBirthDate(playerName, values.get("birth_date"));
        }
        if (values.containsKey("recovery_phrase")) {
            userManager.setRecoveryPhrase(playerName, values.get("recovery_phrase"));
        }
        player.sendMessage(ChatColor.GREEN + "| Регистрация прошла успешно.");
        plugin.continueAuth(player);
        return true;
    }
}
