/*
 * Blocks the trade window of a villager or wandering trader when trading is restricted at the
 * current world time and the block-window setting is on. The player gets one random configured
 * message instead. isTradingRestricted already returns false when restricted hours are off or the
 * player is a bypassing operator.
 */
package me.dalriria.tradeManager.events;

import static me.dalriria.tradeManager.TradeManager.Settings;

import me.dalriria.tradeManager.TradeManager.SettingsModule;
import me.dalriria.tradeManager.storage.Functions;
import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class InteractEntityEvent implements Listener {
    private final BukkitAudiences adventure;

    public InteractEntityEvent(BukkitAudiences adventure) {
        this.adventure = adventure;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof AbstractVillager trader) || Functions.isDisabledWorld(trader) || !Functions.isTradingRestricted(event.getPlayer(), trader)
                || !Settings.getBoolean(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey())) return;
        event.setCancelled(true);
        String line = Functions.randomLine(Settings.getStringList(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey()));
        // randomLine gives null for an empty list, so no message is sent then; lines use & colour
        // codes.
        if (line != null) adventure.player(event.getPlayer()).sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(line));
    }
}
