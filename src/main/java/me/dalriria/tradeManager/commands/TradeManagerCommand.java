/*
 * Handles the admin command. After a permission check it either rereads the config files or, for a
 * player, opens a chat prompt that PlayerChatEvent answers. The prompt is recorded by putting the
 * player's UUID into exactly one of the two pending-reply lists shared through TradeManager.
 */
package me.dalriria.tradeManager.commands;

import static me.dalriria.tradeManager.TradeManager.PendingRestrictedHoursReply;
import static me.dalriria.tradeManager.TradeManager.PendingVillagerTimerReply;

import java.util.List;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeManagerCommand implements CommandExecutor {
    /**
     * These names are also the tab completions and the usage text, so a subcommand added here
     * shows up in both.
     */
    public static final List<String> SUBCOMMANDS = List.of("reload", "restrictedhours", "villagertimer");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no argument this is the empty string, which is not in SUBCOMMANDS and so falls
        // through to the usage message.
        String subcommand = args.length > 0 ? args[0].toLowerCase() : "";
        if (!sender.hasPermission("trademanager.admin")) {
            sender.sendMessage(ChatColor.RED + "You lack the permission for this.");
        } else if (subcommand.equals("reload")) {
            // Stops any running stock-reset timer before both config files are read again; nothing
            // in this method starts it again.
            ResetVillagerStockTask.cancelTask();
            TradeManager.getPlugin().loadConfigFile(TradeManager.MAIN_CONFIG_FILE);
            TradeManager.getPlugin().loadConfigFile(TradeManager.VANILLA_OVERRIDE_CONFIG_FILE);
            sender.sendMessage(ChatColor.GREEN + "TradeManager reloaded.");
        } else if (!SUBCOMMANDS.contains(subcommand)) {
            sender.sendMessage(ChatColor.RED + "Usage: /" + label + " <" + String.join("|", SUBCOMMANDS) + ">");
        } else if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this.");
        } else {
            boolean hours = subcommand.equals("restrictedhours");
            // Clearing both lists first keeps the player in only one of them, which
            // PlayerChatEvent relies on when it checks the hours list first.
            PendingRestrictedHoursReply.remove(player.getUniqueId());
            PendingVillagerTimerReply.remove(player.getUniqueId());
            (hours ? PendingRestrictedHoursReply : PendingVillagerTimerReply).add(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + (hours ? "Type the trading hours as START-END in world ticks, or cancel." : "Type the stock reset interval, such as 30m or 1h, or cancel."));
        }
        // Always true, so Bukkit never adds its own usage message on top of these replies.
        return true;
    }
}
