// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.inventory.Merchant;

public interface AbstractVillager extends LivingEntity, Merchant {
}
