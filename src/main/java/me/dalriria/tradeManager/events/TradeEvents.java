/*
 * Rebuilds a trader's offer list each time its trade window opens, and blocks the selection of
 * trades during restricted hours or when a trade is listed as disabled. On opening, recipes in the
 * custom list are kept as they are and the others are filtered and re-priced. Custom entries with
 * no matching recipe are then appended, and the result replaces the trader's recipes. Entries are
 * matched through Functions.findTrade and parsed with Functions.parseItem.
 */
package me.dalriria.tradeManager.events;

import static me.dalriria.tradeManager.TradeManager.Settings;

import com.cryptomorin.xseries.XMaterial;
import java.util.ArrayList;
import java.util.List;
import me.dalriria.tradeManager.TradeManager.SettingsModule;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

public class TradeEvents implements Listener {

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        if (!(event.getInventory() instanceof MerchantInventory inventory) || !(inventory.getMerchant() instanceof AbstractVillager trader) || Functions.isDisabledWorld(trader)) return;
        String key = "Villager-Trades." + Functions.traderName(trader);
        List<String> custom = Settings.getStringList(key + ".Custom-Trades");
        // Either the global setting or the per-profession one makes only custom trades visible.
        boolean onlyCustom = Settings.getBoolean(SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey()) || Settings.getBoolean(key + ".Only-Display-Custom-Trades");
        // This flag is read from the Villager-Trade-Stock section, not from Villager-Trades like
        // the other keys.
        boolean removeEnchanted = Settings.getBoolean("Villager-Trade-Stock." + Functions.traderName(trader) + ".Remove-Vanilla-Enchantments");
        boolean hideDisabled = !Settings.getBoolean(SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
        List<MerchantRecipe> recipes = new ArrayList<>();
        for (MerchantRecipe recipe : trader.getRecipes()) {
            ItemStack result = recipe.getResult();
            // A recipe in the custom list is kept first and untouched, even if it is also disabled
            // or enchanted.
            if (Functions.findTrade(custom, recipe) != null) {
                recipes.add(recipe);
            } else if (!onlyCustom && !(removeEnchanted && (result.getType() == Material.ENCHANTED_BOOK || !result.getEnchantments().isEmpty()))
                    && !(hideDisabled && Functions.findTrade(Settings.getStringList(key + ".Disabled-Trades"), recipe) != null)) {
                List<ItemStack> costs = new ArrayList<>();
                recipe.getIngredients().forEach(cost -> costs.add(pay(cost, Settings.getString(key + ".Preferred-Currency"))));
                ItemStack paid = pay(result, Settings.getString(key + ".Offered-Currency"));
                // pay returns the same instance when it swaps nothing, so an unchanged result
                // keeps the original recipe. Otherwise a new recipe copies the uses and max uses
                // and gives experience.
                MerchantRecipe kept = paid == result ? recipe : new MerchantRecipe(paid, recipe.getUses(), recipe.getMaxUses(), true);
                // The ingredients are set even on the original recipe, so emerald costs follow the
                // preferred currency either way.
                kept.setIngredients(costs);
                recipes.add(kept);
            }
        }
        for (String entry : custom) {
            String[] items = entry.split("->");
            // Skips an entry that is already present, so reopening the window does not add it
            // twice.
            if (recipes.stream().anyMatch(recipe -> Functions.findTrade(List.of(entry), recipe) != null)) continue;
            // Appended custom trades get Integer.MAX_VALUE uses; fields 0, 1 and 2 are the first
            // cost, the second cost and the result.
            MerchantRecipe recipe = new MerchantRecipe(Functions.parseItem(items[2]), Integer.MAX_VALUE);
            recipe.addIngredient(Functions.parseItem(items[0]));
            if (!items[1].equals("EMPTY_SLOT")) recipe.addIngredient(Functions.parseItem(items[1]));
            recipes.add(recipe);
        }
        trader.setRecipes(recipes);
    }

    @EventHandler
    public void onSelect(TradeSelectEvent event) {
        if (!(event.getMerchant() instanceof AbstractVillager trader) || Functions.isDisabledWorld(trader) || Functions.isBypassing(event.getWhoClicked())) return;
        String key = "Villager-Trades." + Functions.traderName(trader);
        List<String> messages;
        // Restricted hours take precedence over the disabled-trade check and use the restricted
        // message list; bypassing operators already returned above.
        if (Functions.isTradingRestricted(event.getWhoClicked(), trader)) messages = Settings.getStringList(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());
        else if (Functions.findTrade(Settings.getStringList(key + ".Disabled-Trades"), trader.getRecipe(event.getIndex())) != null) messages = Settings.getStringList(key + ".Disabled-Messages");
        else return;
        event.setCancelled(true);
        String line = Functions.randomLine(messages);
        if (line != null) event.getWhoClicked().sendMessage(ChatColor.translateAlternateColorCodes('&', line));
    }

    /**
     * Swaps an emerald item for the same amount of the named currency, so 5 emeralds with
     * "DIAMOND" become 5 diamonds. Any other item, a null or unknown currency, or EMERALD as the
     * currency gives back the very same instance.
     */
    private static ItemStack pay(ItemStack item, String currency) {
        Material material = currency == null ? null : XMaterial.matchXMaterial(currency).map(XMaterial::parseMaterial).orElse(null);
        return material == null || material == Material.EMERALD || item == null || item.getType() != Material.EMERALD ? item : new ItemStack(material, item.getAmount());
    }
}
