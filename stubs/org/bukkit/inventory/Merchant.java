// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
    List<MerchantRecipe> getRecipes();
    void setRecipes(List<MerchantRecipe> recipes);
    MerchantRecipe getRecipe(int i);
}
