/*
 * Suggests the subcommands that start with the first argument, ignoring case. An empty first
 * argument lists all three, and later arguments get no suggestions.
 */
package me.dalriria.tradeManager.tabcomplete;

import java.util.List;
import me.dalriria.tradeManager.commands.TradeManagerCommand;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TradeManagerTabComplete implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) return List.of();
        return TradeManagerCommand.SUBCOMMANDS.stream().filter(subcommand -> subcommand.startsWith(args[0].toLowerCase())).toList();
    }
}
