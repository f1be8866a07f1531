// Bukkit API stand-in.
package org.bukkit.enchantments;

import java.util.*;

public abstract class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();
    public static final Enchantment MENDING = new Enchantment("MENDING") {};
    private final String name;

    private Enchantment(String name) { BY_NAME.put(this.name = name, this); }

    public String getName() { return name; }
    public static Enchantment getByName(String name) { return BY_NAME.get(name); }
}
