// Bukkit API stand-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    PluginDescriptionFile getDescription();
    String getName();
    Logger getLogger();
    Server getServer();
    File getDataFolder();
    boolean isEnabled();
}
