/*
 * Handles /login for a registered player who is not yet authenticated. The password is checked by
 * UserManager.authenticateUser, and on success RTNAuth.continueAuth either finishes login or asks
 * the captcha sum.
 */
package com.altalio.auth;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {
    
    private final RTNAuth plugin;
    
    public LoginCommand(RTNAuth plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }
        Player player = (Player) sender;
        // Looked up by the raw name; unlike CaptchaCommand, it is not lower-cased here.
        UserData userData = plugin.getUserManager().getUserData(player.getName());
        if (userData == null) {
            player.sendMessage(ChatColor.RED + "Вы не зарегистрированы! Введите /register email пароль.");
        } else if (userData.isAuthenticated()) {
            player.sendMessage(ChatColor.RED + "Вы уже авторизованы!");
        } else if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Использование: /login <password>");
        } else if (!plugin.getUserManager().authenticateUser(player.getName(), args[0])) {
            player.sendMessage(ChatColor.RED + "Неверный пароль!");
        } else {
            plugin.continueAuth(player);
        }
        return true;
    }
}
