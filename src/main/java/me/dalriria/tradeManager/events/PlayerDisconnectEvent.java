/*
 * Drops any open prompt when a player leaves, unless the player was in a disabled world, in which
 * case the UUID stays in its pending list.
 */
package me.dalriria.tradeManager.events;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDisconnectEvent implements Listener {

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (Functions.isDisabledWorld(event.getPlayer())) return;
        TradeManager.PendingRestrictedHoursReply.remove(event.getPlayer().getUniqueId());
        TradeManager.PendingVillagerTimerReply.remove(event.getPlayer().getUniqueId());
    }
}
