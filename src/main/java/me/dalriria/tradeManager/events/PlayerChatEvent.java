/*
 * Takes the chat answer to a prompt opened by TradeManagerCommand and hides it from chat. The
 * answer is checked, then written to the main config file and to the in-memory Settings. A valid
 * timer answer also restarts the stock-reset timer when that reset is enabled. A player stays
 * pending after a wrong answer and leaves the list on success or on "cancel".
 */
package me.dalriria.tradeManager.events;

import static me.dalriria.tradeManager.TradeManager.PendingRestrictedHoursReply;
import static me.dalriria.tradeManager.TradeManager.PendingVillagerTimerReply;
import static me.dalriria.tradeManager.TradeManager.Settings;

import java.util.List;
import java.util.UUID;
import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.TradeManager.SettingsModule;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatEvent implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The command keeps a player in at most one list, so checking the hours list first picks
        // the right one; a player in neither list fails the check below.
        boolean hours = PendingRestrictedHoursReply.contains(uuid);
        List<UUID> pending = hours ? PendingRestrictedHoursReply : PendingVillagerTimerReply;
        if (!pending.contains(uuid) || Functions.isDisabledWorld(player)) return;
        event.setCancelled(true);
        String answer = event.getMessage().trim();
        String key = (hours ? SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME : SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT).getKey();
        if (!answer.equalsIgnoreCase("cancel")) {
            try {
                // Parsing comes before any write, so a bad interval throws and nothing is saved;
                // "30m" gives 36000 ticks.
                long ticks = hours ? 0 : Functions.convertToTicks(answer);
                // Each side must be a whole number from 0 to 24000. For example "23000-1000"
                // passes and "25000-100" fails.
                if (hours && !answer.matches("(\\d{1,4}|1\\d{4}|2[0-3]\\d{3}|24000)-(\\d{1,4}|1\\d{4}|2[0-3]\\d{3}|24000)")) throw new IllegalArgumentException();
                TradeManager.updateConfigFile(key, answer, TradeManager.MAIN_CONFIG_FILE);
                Settings.put(key, answer);
                if (!hours && Settings.getBoolean(SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) ResetVillagerStockTask.startResetAllTradesTask(ticks);
            } catch (IllegalArgumentException e) {
                player.sendMessage(ChatColor.RED + (hours ? "Type START-END, two whole numbers from 0 to 24000, or cancel." : "Type a number and s, m, h or d, such as 30m, or cancel."));
                // Returning here skips the removal below, so the player's next chat line is read
                // as another try.
                return;
            }
        }
        pending.remove(uuid);
        player.sendMessage(ChatColor.GREEN + (answer.equalsIgnoreCase("cancel") ? "Cancelled." : key + " is now " + answer + "."));
    }
}
