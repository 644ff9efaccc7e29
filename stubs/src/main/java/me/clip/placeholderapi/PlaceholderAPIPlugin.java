package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the PlaceholderAPI plug-in: /papi parse <player> <text> sends back the text with placeholders set. */
public class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        getCommand("papi").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equals("parse")) {
            sender.sendMessage("Usage: /papi parse <player> <text>");
        } else {
            String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            sender.sendMessage(PlaceholderAPI.setPlaceholders(getServer().getPlayerExact(args[1]), text));
        }
        return true;
    }
}
