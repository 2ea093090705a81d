/*
 * Handles /captcha for a player who has been given a sum by RTNAuth.continueAuth. A matching
 * answer removes the pending question, clears the captcha flag and finishes login through
 * completeAuth.
 */
package com.altalio.auth;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CaptchaCommand implements CommandExecutor {
    
    private final RTNAuth plugin;
    
    public CaptchaCommand(RTNAuth plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }
        Player player = (Player) sender;
        // Lower-cased because continueAuth stores questions under the lower-case name, so a
        // mixed-case name would otherwise never match.
        String playerName = player.getName().toLowerCase();
        CaptchaData captchaData = plugin.getCaptchaDataMap().get(playerName);
        if (captchaData == null) {
            player.sendMessage(ChatColor.RED + "Капча не требуется.");
        } else if (args.length < 1 || !args[0].equals(String.valueOf(captchaData.getAnswer()))) {
            player.sendMessage(ChatColor.RED + "Неверный ответ! Решите пример: " + captchaData.getQuestion() + " = ?");
        } else {
            // Removed before completeAuth, so a second /captcha reports that none is needed.
            plugin.getCaptchaDataMap().remove(playerName);
            plugin.getUserManager().setCaptchaRequired(playerName, false);
            plugin.completeAuth(player);
        }
        return true;
    }
}
