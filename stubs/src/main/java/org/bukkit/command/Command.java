// Game server API stand-in.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final List<String> aliases;
    private CommandExecutor executor;

    public Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public boolean matches(String label) {
        return name.equalsIgnoreCase(label) || aliases.contains(label.toLowerCase());
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Calls the executor directly, with no permission check and no usage message on false, unlike
     * Bukkit's PluginCommand.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
