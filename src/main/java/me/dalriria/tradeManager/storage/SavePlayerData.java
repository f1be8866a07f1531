/*
 * Saves and restores pending chat prompts as one file per player, whose text names the prompt:
 * "restrictedhours" or "villagertimer". Saving rewrites the folder from the two lists in
 * TradeManager. Loading reads each file back into the matching list on a background thread.
 */
package me.dalriria.tradeManager.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import me.dalriria.tradeManager.TradeManager;
import org.bukkit.Bukkit;

/** Pending replies, one playerdata/<uuid>.yml each, so that a prompt survives a restart. */
public class SavePlayerData {
    /**
     * The path is relative, so it resolves against the server's working directory.
     */
    private static final File FOLDER = new File("plugins/TradeManager/playerdata");

    private static Map<String, List<UUID>> replies() {
        return Map.of("restrictedhours", TradeManager.PendingRestrictedHoursReply, "villagertimer", TradeManager.PendingVillagerTimerReply);
    }

    public static void initializeDataFolder() {
        FOLDER.mkdirs();
    }

    public static void loadAllPlayerDataAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(TradeManager.getPlugin(), () -> {
            try {
                // The file name without ".yml" is the UUID, and the trimmed text picks the list.
                for (File file : FOLDER.listFiles()) replies().get(Files.readString(file.toPath()).trim()).add(UUID.fromString(file.getName().replace(".yml", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static void saveAllPlayerData() {
        // Nothing is written without the folder, so initializeDataFolder must run first.
        if (!FOLDER.isDirectory()) return;
        try {
            // Old files are deleted first, so players who are no longer pending leave no file
            // behind.
            for (File file : FOLDER.listFiles()) Files.delete(file.toPath());
            for (Map.Entry<String, List<UUID>> reply : replies().entrySet()) {
                for (UUID uuid : reply.getValue()) Files.writeString(new File(FOLDER, uuid + ".yml").toPath(), reply.getKey());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
