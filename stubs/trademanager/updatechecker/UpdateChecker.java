// Update checker stand-in.
package trademanager.updatechecker;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.*;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Asks Spiget (property spiget.url, else its public API) for the latest version; tells players on join. */
public class UpdateChecker implements Listener {
    private final JavaPlugin plugin;
    private final String id;
    private String download, support, donation, changelog, permission, update, latest, fail;
    private volatile String newVersion;

    /**
     * The source argument is ignored and every check goes to Spiget, unlike the library, which
     * picks its API by source.
     */
    public UpdateChecker(JavaPlugin plugin, UpdateCheckSource source, String resourceId) {
        this.plugin = plugin;
        id = resourceId;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public UpdateChecker setDownloadLink(String link) { download = link; return this; }
    public UpdateChecker setSupportLink(String link) { support = link; return this; }
    public UpdateChecker setDonationLink(String link) { donation = link; return this; }
    public UpdateChecker setChangelogLink(String link) { changelog = link; return this; }
    public UpdateChecker setNotifyByPermissionOnJoin(String permission) { this.permission = permission; return this; }

    public UpdateChecker setMessages(String update, String latest, String fail) {
        this.update = update;
        this.latest = latest;
        this.fail = fail;
        return this;
    }

    public UpdateChecker checkEveryXHours(double hours) {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::check, (long) (hours * 72000), (long) (hours * 72000));
        return this;
    }

    public UpdateChecker checkNow() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::check);
        return this;
    }

    private void check() {
        String message;
        try {
            URLConnection connection = new URL(System.getProperty("spiget.url", "https://api.spiget.org/v2") + "/resources/" + id + "/versions/latest").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String version = JsonParser.parseReader(new InputStreamReader(connection.getInputStream())).getAsJsonObject().get("name").getAsString();
            if (!version.equals(plugin.getDescription().getVersion())) newVersion = version;
            message = newVersion != null ? filled() : latest;
        } catch (Exception e) {
            message = fail.replace("{error}", e.toString());
        }
        for (String line : message.split("\n")) plugin.getLogger().info(line);
    }

    private String filled() {
        return update.replace("{newVersion}", newVersion).replace("{downloadUrl}", download).replace("{changelogUrl}", changelog)
                .replace("{donationUrl}", donation).replace("{supportUrl}", support);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (newVersion != null && event.getPlayer().hasPermission(permission)) event.getPlayer().sendMessage(filled());
    }
}
