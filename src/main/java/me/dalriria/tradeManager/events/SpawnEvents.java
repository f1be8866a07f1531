/*
 * Cancels the spawn of a villager or wandering trader in an enabled world unless
 * "Villager-Spawns.<name>.Enabled" is true. A name with no entry, such as a missing
 * "Villager-Spawns.Farmer.Enabled", is therefore blocked.
 */
package me.dalriria.tradeManager.events;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class SpawnEvents implements Listener {

    @EventHandler
    public void onSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof AbstractVillager trader && !Functions.isDisabledWorld(trader)
                && !TradeManager.Settings.getBoolean("Villager-Spawns." + Functions.traderName(trader) + ".Enabled")) {
            event.setCancelled(true);
        }
    }
}
