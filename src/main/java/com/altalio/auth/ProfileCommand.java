/*
 * Lets a logged-in player update the stored email, birth date or recovery phrase. The field is
 * chosen by the registered command name rather than the typed label, so aliases land in the same
 * branch. Each change goes through UserManager, and nothing is changed for players who are
 * unregistered or not yet authenticated.
 */
package com.altalio.auth;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// /email, /date и /phrase
public class ProfileCommand implements CommandExecutor {
    
    /**
     * STRICT with the uuuu year rejects dates that do not exist: 31.02.2000 fails while 29.02.2000
     * passes. A day such as 1.02.2000 also fails because dd needs two digits.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    private final RTNAuth plugin;
    
    public ProfileCommand(RTNAuth plugin) {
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
        UserData userData = userManager.getUserData(player.getName());
        if (userData == null || !userData.isAuthenticated()) {
            player.sendMessage(ChatColor.RED + "Сначала авторизуйтесь!");
            return true;
        }
        
        String name = command.getName();
        // With no arguments only usage is shown; any name other than email or date gets the phrase
        // placeholder.
        if (args.length == 0) {
            String argument = name.equals("email") ? "<email>" : name.equals("date") ? "<дд.мм.гггг>" : "<фраза>";
            player.sendMessage(ChatColor.RED + "Использование: /" + name + " " + argument);
            return true;
        }
        if (name.equals("email")) {
            // Only the first word is stored, with no format check.
            userManager.setEmail(player.getName(), args[0]);
        } else if (name.equals("phrase")) {
            // The phrase keeps every argument, joined by single spaces.
            userManager.setRecoveryPhrase(player.getName(), String.join(" ", args));
        } else {
            try {
                // Parsed only to validate; the text as typed is what gets stored.
                LocalDate.parse(args[0], DATE_FORMAT);
            } catch (DateTimeParseException e) {
                player.sendMessage(ChatColor.RED + "Неверная дата! Формат: дд.мм.гггг");
                return true;
            }
            userManager.setBirthDate(player.getName(), args[0]);
        }
        player.sendMessage(ChatColor.GREEN + "| Данные сохранены.");
        return true;
    }
}
