// Bukkit API stand-in.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    /**
     * Bukkit defines many more.
     */
    AIR, BOOK, BREAD, DIAMOND, EMERALD, ENCHANTED_BOOK, IRON_SWORD, PAPER, WHEAT;

    public static Material getMaterial(String name) { return Arrays.stream(values()).filter(m -> m.name().equals(name)).findFirst().orElse(null); }
}
