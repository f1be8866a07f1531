// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.*;

/** Described by the plugin.yml on the class path; data folder plugins/NAME. */
public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private boolean enabled;

    public void onEnable() {}
    public void onDisable() {}

    /** Public, so that the stand-in server can call it. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public final boolean isEnabled() { return enabled; }
    /**
     * Uses only the description here, not the server's command map.
     */
    public PluginCommand getCommand(String name) { return description.getCommands().containsKey(name) ? commands.computeIfAbsent(name, n -> new PluginCommand()) : null; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final String getName() { return description.getName(); }
    /**
     * Plain named logger here; Bukkit's PluginLogger prefixes messages with the plugin name.
     */
    public final Logger getLogger() { return Logger.getLogger(getName()); }
    public final Server getServer() { return Bukkit.getServer(); }
    public final File getDataFolder() { return new File("plugins", getName()); }
}
