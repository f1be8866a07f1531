/*
 * Keeps one repeating server task that sets the uses of every recipe on every loaded trader in
 * enabled worlds back to 0.
 */
package me.dalriria.tradeManager.tasks;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitTask;

public class ResetVillagerStockTask {
    private static BukkitTask task;

    /** From one interval on, every interval, trader recipes in loaded chunks of enabled worlds get 0 uses. */
    public static void startResetAllTradesTask(long intervalTicks) {
        // Cancelling first keeps only one timer running when the interval changes.
        cancelTask();
        task = Bukkit.getScheduler().runTaskTimer(TradeManager.getPlugin(), () -> {
            for (World world : Bukkit.getWorlds()) {
                for (Chunk chunk : world.getLoadedChunks()) {
                    for (Entity entity : chunk.getEntities()) {
                        if (entity instanceof AbstractVillager trader && !Functions.isDisabledWorld(trader)) trader.getRecipes().forEach(recipe -> recipe.setUses(0));
                    }
                }
            }
        }, intervalTicks, intervalTicks);
    }

    public static void cancelTask() {
        // With no timer running this only clears the field.
        if (task != null) task.cancel();
        task = null;
    }
}
