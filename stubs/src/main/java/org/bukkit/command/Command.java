package org.bukkit.command;

/** Stand-in for Paper's Command and PluginCommand: a command from a plugin.yml and its executor. */
public class Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        executor.onCommand(sender, this, label, args);
    }
}
