/*
 * Handles the /auth command: a first argument of "help", in any letter case, prints a fixed list
 * of the authentication commands and their argument forms. Anything else, including no arguments
 * at all, prints a one-line usage hint.
 */
package com.altalio.auth;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AuthCommand implements CommandExecutor {
    
    private final RTNAuth plugin;
    
    public AuthCommand(RTNAuth plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is checked and further ones are ignored, so "/auth HELP extra"
        // still shows the help.
        if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(sender);
            return true;
        }
        
        sender.sendMessage(ChatColor.RED + "Использование: /auth help");
        // Returning true even on unknown input keeps Bukkit from also printing the command's usage
        // text.
        return true;
    }
    
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "=== Справка по командам авторизации ===");
        sender.sendMessage(ChatColor.YELLOW + "/register <email> <password> или /reg <email> <password> - Регистрация");
        sender.sendMessage(ChatColor.YELLOW + "/login <password> или /log <password> - Авторизация");
        sender.sendMessage(ChatColor.YELLOW + "/captcha <результат> или /cap <результат> - Ввод капчи");
        sender.sendMessage(ChatColor.YELLOW + "/email <email> - Установка email");
        sender.sendMessage(ChatColor.YELLOW + "/date <дата> - Установка даты рождения (формат: дд.мм.гггг)");
        sender.sendMessage(ChatColor.YELLOW + "/phrase <фраза> - Установка контрольной фразы");
        sender.sendMessage(ChatColor.YELLOW + "/auth help - Показать эту справку");
    }
}
