// Bukkit API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Merchant;

public class TradeSelectEvent extends Event {
    private final HumanEntity who;
    private final Merchant merchant;
    private final int index;

    /**
     * Takes fields directly; Bukkit derives them from an InventoryView.
     */
    public TradeSelectEvent(HumanEntity who, Merchant merchant, int index) {
        this.who = who;
        this.merchant = merchant;
        this.index = index;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Merchant getMerchant() { return merchant; }
    public int getIndex() { return index; }
}
