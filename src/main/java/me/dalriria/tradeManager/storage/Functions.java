/*
 * Shared helpers that read the Settings map, turn trade entries into items and match them against
 * live recipes. traderName builds the Settings keys, parseItem builds an item from one field,
 * matches compares one field with a live item, and the find methods return the first matching
 * entry in a list. applyStockOverrides combines these to set the maximum uses on a trader's
 * recipes.
 */
package me.dalriria.tradeManager.storage;

import static me.dalriria.tradeManager.TradeManager.Settings;

import com.cryptomorin.xseries.XMaterial;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.dalriria.tradeManager.TradeManager.SettingsModule;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

/** A trade entry is COST1->COST2->RESULT[->STOCK[->COOLDOWN]->EXP]; an item MATERIAL[:AMOUNT], EMPTY_SLOT or ENCHANTMENT{LEVEL}. */
public final class Functions {
    private static final Pattern ENCHANTED_BOOK = Pattern.compile("(\\w+)\\{(\\d+)}");

    /** "30s", "5m", "1h" or "2d" in ticks; anything else throws IllegalArgumentException. */
    public static long convertToTicks(String time) {
        if (time == null || !time.matches("\\d+[smhd]")) throw new IllegalArgumentException("Invalid interval: " + time);
        int unit = "smhd".indexOf(time.charAt(time.length() - 1));
        // The suffix picks a count of seconds, multiplied by 20 ticks per second: "30m" is
        // 30*20*60 = 36000 and "2d" is 3456000.
        return Long.parseLong(time.substring(0, time.length() - 1)) * 20 * new long[] {1, 60, 3600, 86400}[unit];
    }

    public static String capitalizeFirstLetter(String text) {
        // "FARMER" becomes "Farmer"; an empty string throws because it has no first character.
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static String traderName(AbstractVillager trader) {
        if (!(trader instanceof Villager villager)) return "Wandering-Trader";
        // Gives the name used in Settings keys: "Wandering-Trader" for a non-villager,
        // "Unemployed" for no profession, and otherwise the profession's text with only its first
        // letter in capitals.
        return villager.getProfession() == Villager.Profession.NONE ? "Unemployed" : capitalizeFirstLetter(villager.getProfession().toString());
    }

    public static boolean isDisabledWorld(Entity entity) {
        // Compares the entity's world name exactly against the configured list.
        return Settings.getStringList(SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(entity.getWorld().getName());
    }

    public static boolean isBypassing(HumanEntity player) {
        // Both the setting and operator status are needed.
        return Settings.getBoolean(SettingsModule.SETTINGS_OP_BYPASS.getKey()) && player.isOp();
    }

    /** Outside START-END of Restricted-Trading-Hours.Time, in world time; over midnight when START > END. */
    public static boolean isTradingRestricted(HumanEntity player, Entity trader) {
        if (!Settings.getBoolean(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS.getKey()) || isBypassing(player)) return false;
        // The stored value is START-END as the chat prompt checks it; a value with no dash makes
        // hours[1] throw.
        String[] hours = Settings.getString(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey()).split("-");
        long start = Long.parseLong(hours[0]), end = Long.parseLong(hours[1]), time = trader.getWorld().getTime();
        // With 1000-12000, time 13000 is restricted. With 18000-6000, time 10000 is restricted
        // while 20000 and 3000 are not. The end times themselves count as allowed.
        return start <= end ? time < start || time > end : time < start && time > end;
    }

    public static String randomLine(List<String> lines) {
        // Null for an empty list, which callers treat as no message.
        return lines.isEmpty() ? null : lines.get(ThreadLocalRandom.current().nextInt(lines.size()));
    }

    public static ItemStack parseItem(String entry) {
        Matcher book = ENCHANTED_BOOK.matcher(entry);
        String[] parts = entry.split(":");
        // EMPTY_SLOT gives null, the marker for no item that matches relies on.
        if (entry.equals("EMPTY_SLOT")) return null;
        // A plain entry such as "DIAMOND:3" gives 3 diamonds, and the amount is 1 without a colon;
        // an unknown material throws from orElseThrow.
        if (!book.matches()) return new ItemStack(XMaterial.matchXMaterial(parts[0]).orElseThrow().parseMaterial(), parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        ItemStack item = new ItemStack(XMaterial.ENCHANTED_BOOK.parseMaterial());
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
        // An entry like "SHARPNESS{5}" gives an enchanted book storing that enchantment at that
        // level, allowed above the usual maximum.
        meta.addStoredEnchant(Enchantment.getByName(book.group(1)), Integer.parseInt(book.group(2)), true);
        item.setItemMeta(meta);
        return item;
    }

    /** EMPTY_SLOT matches a missing or AIR item; an amount is compared only when the entry gives one. */
    static boolean matches(String entry, ItemStack item) {
        ItemStack wanted = parseItem(entry);
        if (item == null || item.getType() == Material.AIR) return wanted == null;
        // Only enchantments stored in books are compared, not those on ordinary items; a non-book
        // gives an empty map on both sides.
        return wanted != null && wanted.getType() == item.getType() && (!entry.contains(":") || wanted.getAmount() == item.getAmount())
                && storedEnchants(wanted).equals(storedEnchants(item));
    }

    private static Map<Enchantment, Integer> storedEnchants(ItemStack item) {
        return item.getItemMeta() instanceof EnchantmentStorageMeta meta ? meta.getStoredEnchants() : Map.of();
    }

    public static Map<String, Integer> findNoCostDisabledVanillaTrade(List<String> entries, ItemStack result) {
        for (String entry : entries) {
            String[] fields = entry.split("->");
            // Only entries whose two costs are both EMPTY_SLOT qualify, and these set stock by
            // result whatever the recipe's costs.
            if (!entry.startsWith("EMPTY_SLOT->EMPTY_SLOT->") || !matches(fields[2], result)) continue;
            Map<String, Integer> found = new HashMap<>();
            // "EMPTY_SLOT->EMPTY_SLOT->BREAD->12->600->5" gives maxStock 12, cooldown 600 and exp
            // 5. "...->BREAD->12->5" gives maxStock 12 and exp 5 from the last field. Three fields
            // give an empty map.
            if (fields.length > 3) found.put("maxStock", Integer.parseInt(fields[3]));
            if (fields.length > 4) found.put("exp", Integer.parseInt(fields[fields.length - 1]));
            if (fields.length > 5) found.put("cooldown", Integer.parseInt(fields[4]));
            return found;
        }
        return null;
    }

    public static String findVanillaSerializedTrade(List<String> entries, ItemStack cost1, ItemStack cost2, ItemStack result) {
        for (String entry : entries) {
            String[] fields = entry.split("->");
            // Every entry needs at least three fields; the first entry that matches all three
            // wins.
            if (matches(fields[0], cost1) && matches(fields[1], cost2) && matches(fields[2], result)) return entry;
        }
        return null;
    }

    public static String findTrade(List<String> entries, MerchantRecipe recipe) {
        List<ItemStack> costs = recipe.getIngredients();
        // A recipe with one ingredient is matched with a missing second cost, so only EMPTY_SLOT
        // fits the second field.
        return findVanillaSerializedTrade(entries, costs.get(0), costs.size() > 1 ? costs.get(1) : null, recipe.getResult());
    }

    public static int getVanillaMaxStock(String entry) {
        // The fourth field; this throws if the entry has fewer than four.
        return Integer.parseInt(entry.split("->")[3]);
    }

    /** As applyVanillaStockFromSettings does for loaded chunks. */
    public static void applyStockOverrides(AbstractVillager trader) {
        List<String> entries = Settings.getStringList("Villager-Trade-Stock." + traderName(trader) + ".Overrides");
        for (MerchantRecipe recipe : trader.getRecipes()) {
            Map<String, Integer> noCost = findNoCostDisabledVanillaTrade(entries, recipe.getResult());
            String entry = findTrade(entries, recipe);
            // A no-cost entry wins over a full match, and without a stock field it sets max uses
            // to 0.
            if (noCost != null) recipe.setMaxUses(noCost.getOrDefault("maxStock", 0));
            else if (entry != null) recipe.setMaxUses(getVanillaMaxStock(entry));
        }
    }
}
