// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.*;

public class ItemStack {
    private final Material type;
    private final int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    /**
     * Never null here, even for AIR, unlike Bukkit.
     */
    public ItemMeta getItemMeta() { return meta; }
    /**
     * Keeps the given object, so later edits show; Bukkit stores a copy.
     */
    public boolean setItemMeta(ItemMeta itemMeta) { meta = (Meta) itemMeta; return true; }
    public Map<Enchantment, Integer> getEnchantments() { return Map.copyOf(meta.enchants); }
    public void addUnsafeEnchantment(Enchantment ench, int level) { meta.enchants.put(ench, level); }

    /** Every item's data, handed out live; any meta casts to EnchantmentStorageMeta. */
    private static final class Meta implements EnchantmentStorageMeta {
        final Map<Enchantment, Integer> enchants = new HashMap<>(), stored = new HashMap<>();

        public Map<Enchantment, Integer> getStoredEnchants() { return Map.copyOf(stored); }
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) { return stored.put(ench, level) == null; }
    }
}
