// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.*;

public class MerchantRecipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses, maxUses;

    public MerchantRecipe(ItemStack result, int maxUses) { this(result, 0, maxUses, false); }

    /**
     * Drops experienceReward, which Bukkit keeps for hasExperienceReward.
     */
    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() { return result; }
    /**
     * Takes any number, unlike Bukkit's limit of two ingredients.
     */
    public void addIngredient(ItemStack item) { ingredients.add(item); }
    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }
    public void setIngredients(List<ItemStack> items) { ingredients.clear(); ingredients.addAll(items); }
    public int getUses() { return uses; }
    public void setUses(int uses) { this.uses = uses; }
    public int getMaxUses() { return maxUses; }
    public void setMaxUses(int maxUses) { this.maxUses = maxUses; }
}
