/*
 * Whenever a chunk's entities load, each villager or wandering trader outside the disabled worlds
 * gets the configured maximum-stock overrides applied to its recipes.
 */
package me.dalriria.tradeManager.events;

import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;

public class OnEntityLoad implements Listener {

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        for (Entity entity : event.getEntities()) {
            if (entity instanceof AbstractVillager trader && !Functions.isDisabledWorld(trader)) Functions.applyStockOverrides(trader);
        }
    }
}
