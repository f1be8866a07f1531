/*
 * Runs the plugin's start-up and shut-down, and copies the two YAML config files into the static
 * Settings map. Three enums list every config path with a typed default. loadConfigFile registers
 * those defaults, creates or loads the file, copies each value into Settings using the getter
 * chosen by the default's type, then reapplies header and comments and saves. Loading config.yml
 * then starts the optional stock-reset task. Loading vanilla-override.yml queues a main-thread
 * pass that rewrites the max uses of matching trades on villagers and wandering traders in loaded
 * chunks. onEnable must assign the static plugin field before anything that calls getPlugin.
 */
package me.dalriria.tradeManager;

import org.bstats.bukkit.Metrics;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import me.dalriria.tradeManager.commands.TradeManagerCommand;
import me.dalriria.tradeManager.events.InteractEntityEvent;
import me.dalriria.tradeManager.events.OnEntityLoad;
import me.dalriria.tradeManager.events.PlayerChatEvent;
import me.dalriria.tradeManager.events.PlayerDisconnectEvent;
import me.dalriria.tradeManager.events.SpawnEvents;
import me.dalriria.tradeManager.events.TradeEvents;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.storage.MultiTypeMap;
import me.dalriria.tradeManager.storage.SavePlayerData;
import me.dalriria.tradeManager.tabcomplete.TradeManagerTabComplete;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.simpleyaml.configuration.comments.CommentType;
import org.simpleyaml.configuration.comments.format.YamlCommentFormat;
import org.simpleyaml.configuration.file.YamlFile;

import trademanager.updatechecker.UpdateCheckSource;
import trademanager.updatechecker.UpdateChecker;

/**
 * Plugin entry point. It sets up player data, update checks, commands and listeners, then loads
 * config.yml and vanilla-override.yml into the shared Settings map.
 */
public final class TradeManager extends JavaPlugin {

    /**
     * Assigned at the start of onEnable. getPlugin returns null before that.
     */
    public static TradeManager plugin;

    /**
     * A static java.util.logging logger under the name "TradeManager", separate from the plugin's
     * own getLogger(). Being static, it can be used before onEnable assigns plugin, and the
     * version refusal warning goes through it.
     */
    public static Logger log = Logger.getLogger("TradeManager");
    /**
     * Identifies the plugin's resource to the SPIGET update source; it is kept as a String because
     * UpdateChecker is given it in that form here.
     */
    private static final String SPIGOT_RESOURCE_ID = "117737";
    /**
     * Used twice in onEnable, as both the download link and the changelog link handed to the
     * update checker.
     */
    private static final String SPIGOT_RESOURCE_DOWNLOAD = "https://www.spigotmc.org/resources/trademanager-1-20-1-21-1-customize-trades-prevent-trades-oraxen-itemsadder-support.117737/";
    /**
     * Holds every loaded setting keyed by its YAML path, for example "General-Settings.OP-Bypass".
     */
    public static MultiTypeMap Settings = new MultiTypeMap();
    /**
     * Static lists of player UUIDs, so every class that reads TradeManager sees the same two
     * lists. As ArrayLists they accept the same UUID twice, contains and remove scan the whole
     * list, and remove(Object) drops only the first occurrence.
     */
    public static List<UUID> PendingRestrictedHoursReply = new ArrayList<>();
    /**
     * A second, independent list of the same kind; adding a UUID to one list never changes the
     * other.
     */
    public static List<UUID> PendingVillagerTimerReply = new ArrayList<>();
    /**
     * Created in onEnable only after the version check passes, then handed to InteractEntityEvent.
     */
    private BukkitAudiences adventure;

    /**
     * Bare file names that are always joined to "plugins/TradeManager/". The load, default and
     * comment methods compare the name they get against these two fields ignoring case. Because
     * the fields are not final, reassigning one changes which name each branch recognises.
     */
    public static String MAIN_CONFIG_FILE = "config.yml";
    public static String VANILLA_OVERRIDE_CONFIG_FILE = "vanilla-override.yml";
    /**
     * Every list-valued default in the three enums refers to this same instance.
     */
    static final List<String> EmptyList = new ArrayList<>();

    /**
     * Keys of config.yml under General-Settings. The type of each default decides how its value is
     * read back.
     */
    public enum SettingsModule {
        /**
         * Each constant pairs a YAML path with a default. The default is both registered with the
         * YamlFile and used as a type tag: Boolean, String or List decides whether
         * loadDataFromConfig calls getBoolean, getString or getStringList.
         */
        SETTINGS_OP_BYPASS("General-Settings.OP-Bypass", true),

        SETTINGS_RESET_ALL_TRADE_STOCK("General-Settings.Reset-All-Trade-Stock-Timer.Enabled", false),
        /**
         * Paired with the Enabled flag above; this interval is read only when that flag is true.
         */
        SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT("General-Settings.Reset-All-Trade-Stock-Timer.Interval", "1h"),

        SETTINGS_DISPLAY_DISABLED_ITEMS("General-Settings.Display-Disabled-Items-For-Traders.Enabled", true),

        SETTINGS_RESTRICTED_TRADING_HOURS("General-Settings.Restricted-Trading-Hours.Enabled", false),
        /**
         * Stored in Settings as the raw String, for example "0-18000"; nothing in this class
         * splits or checks it.
         */
        SETTINGS_RESTRICTED_TRADING_HOURS_TIME("General-Settings.Restricted-Trading-Hours.Time", "0-18000"),
        SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW("General-Settings.Restricted-Trading-Hours.Prevent-Trade-Window.Enabled", false),
        /**
         * A List default, so the value is read with getStringList and stored as a list of strings.
         * A file without this key falls back to the registered shared empty default.
         */
        SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE("General-Settings.Restricted-Trading-Hours.Prevent-Trade-Window.Random-Disabled-Message", EmptyList),

        SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES("General-Settings.Only-Display-Custom-Trades.Enabled", false),

        /**
         * Names here are compared with world.getName() using List.contains, which is
         * case-sensitive String equality, so an entry "World" does not exclude a world named
         * "world".
         */
        SETTINGS_DISABLED_WORLDS("General-Settings.Disabled-Worlds", EmptyList);

        /**
         * The dotted YAML path, also used unchanged as the Settings key.
         */
        private final String path;
        /**
         * Typed Object so one enum can mix Boolean, String and List defaults; only the runtime
         * class matters to the loader.
         */
        private final Object defaultValue;

        SettingsModule(String path, Object defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns the path as given, with no prefix added, so callers can pass it straight to both
         * YamlFile and Settings.
         */
        public String getKey() {
            return path;
        }

        /**
         * For list constants this returns the one shared EmptyList instance. Adding to the
         * returned list would therefore change the default of every list-valued key in all three
         * enums.
         */
        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Per-profession keys of config.yml. Each trading profession has trade, message and currency
     * entries, followed by spawn switches that also cover Nitwit and Unemployed.
     */
    public enum VillagerModule {
        /**
         * Each profession follows one pattern of six entries: three list keys, one Boolean switch
         * and two currency Strings. A new profession needs all six, with its name spelled the same
         * in each path.
         */
        VILLAGER_DISABLED_TRADES_FARMER("Villager-Trades.Farmer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FARMER("Villager-Trades.Farmer.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_FARMER("Villager-Trades.Farmer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FARMER("Villager-Trades.Farmer.Only-Display-Custom-Trades", false),
        /**
         * Currency names are kept as plain Strings; this class never checks the "EMERALD" default,
         * or any value read in its place, against a material list.
         */
        VILLAGER_PREFERRED_CURRENCY_FARMER("Villager-Trades.Farmer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FARMER("Villager-Trades.Farmer.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_FISHERMAN("Villager-Trades.Fisherman.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FISHERMAN("Villager-Trades.Fisherman.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_FISHERMAN("Villager-Trades.Fisherman.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FISHERMAN("Villager-Trades.Fisherman.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_FISHERMAN("Villager-Trades.Fisherman.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FISHERMAN("Villager-Trades.Fisherman.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_MASON("Villager-Trades.Mason.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_MASON("Villager-Trades.Mason.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_MASON("Villager-Trades.Mason.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_MASON("Villager-Trades.Mason.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_MASON("Villager-Trades.Mason.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_MASON("Villager-Trades.Mason.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_LIBRARIAN("Villager-Trades.Librarian.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_LIBRARIAN("Villager-Trades.Librarian.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_LIBRARIAN("Villager-Trades.Librarian.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_LIBRARIAN("Villager-Trades.Librarian.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_LIBRARIAN("Villager-Trades.Librarian.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_LIBRARIAN("Villager-Trades.Librarian.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_ARMORER("Villager-Trades.Armorer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_ARMORER("Villager-Trades.Armorer.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_ARMORER("Villager-Trades.Armorer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_ARMORER("Villager-Trades.Armorer.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_ARMORER("Villager-Trades.Armorer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_ARMORER("Villager-Trades.Armorer.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_WEAPONSMITH("Villager-Trades.Weaponsmith.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_WEAPONSMITH("Villager-Trades.Weaponsmith.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_WEAPONSMITH("Villager-Trades.Weaponsmith.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_WEAPONSMITH("Villager-Trades.Weaponsmith.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_TOOLSMITH("Villager-Trades.Toolsmith.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_TOOLSMITH("Villager-Trades.Toolsmith.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_TOOLSMITH("Villager-Trades.Toolsmith.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_TOOLSMITH("Villager-Trades.Toolsmith.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_CLERIC("Villager-Trades.Cleric.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_CLERIC("Villager-Trades.Cleric.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_CLERIC("Villager-Trades.Cleric.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_CLERIC("Villager-Trades.Cleric.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_CLERIC("Villager-Trades.Cleric.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_CLERIC("Villager-Trades.Cleric.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_FLETCHER("Villager-Trades.Fletcher.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_FLETCHER("Villager-Trades.Fletcher.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_FLETCHER("Villager-Trades.Fletcher.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_FLETCHER("Villager-Trades.Fletcher.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_FLETCHER("Villager-Trades.Fletcher.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_FLETCHER("Villager-Trades.Fletcher.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_LEATHERWORKER("Villager-Trades.Leatherworker.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_LEATHERWORKER("Villager-Trades.Leatherworker.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_LEATHERWORKER("Villager-Trades.Leatherworker.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_LEATHERWORKER("Villager-Trades.Leatherworker.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_BUTCHER("Villager-Trades.Butcher.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_BUTCHER("Villager-Trades.Butcher.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_BUTCHER("Villager-Trades.Butcher.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_BUTCHER("Villager-Trades.Butcher.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_BUTCHER("Villager-Trades.Butcher.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_BUTCHER("Villager-Trades.Butcher.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_CARTOGRAPHER("Villager-Trades.Cartographer.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_CARTOGRAPHER("Villager-Trades.Cartographer.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_CARTOGRAPHER("Villager-Trades.Cartographer.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_CARTOGRAPHER("Villager-Trades.Cartographer.Offered-Currency", "EMERALD"),

        VILLAGER_DISABLED_TRADES_SHEPHERD("Villager-Trades.Shepherd.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_SHEPHERD("Villager-Trades.Shepherd.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_SHEPHERD("Villager-Trades.Shepherd.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_SHEPHERD("Villager-Trades.Shepherd.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_SHEPHERD("Villager-Trades.Shepherd.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_SHEPHERD("Villager-Trades.Shepherd.Offered-Currency", "EMERALD"),

        /**
         * The YAML segment here is "Wandering-Trader" with a hyphen, while the constant name has
         * none. Code that builds keys must follow the path, not the constant name.
         */
        VILLAGER_DISABLED_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Disabled-Trades", EmptyList),
        VILLAGER_CUSTOM_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Custom-Trades", EmptyList),
        VILLAGER_DISABLED_MESSAGES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Disabled-Messages", EmptyList),
        VILLAGER_ONLY_CUSTOM_TRADES_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Only-Display-Custom-Trades", false),
        VILLAGER_PREFERRED_CURRENCY_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Preferred-Currency", "EMERALD"),
        VILLAGER_OFFERED_CURRENCY_WANDERINGTRADER("Villager-Trades.Wandering-Trader.Offered-Currency", "EMERALD"),

        /**
         * Sixteen Boolean switches, each true by default, so a file lacking them reads true for
         * every type.
         */
        VILLAGER_SPAWN_FARMER("Villager-Spawns.Farmer.Enabled", true),
        VILLAGER_SPAWN_FISHERMAN("Villager-Spawns.Fisherman.Enabled", true),
        VILLAGER_SPAWN_SHEPHERD("Villager-Spawns.Shepherd.Enabled", true),
        VILLAGER_SPAWN_FLETCHER("Villager-Spawns.Fletcher.Enabled", true),
        VILLAGER_SPAWN_LIBRARIAN("Villager-Spawns.Librarian.Enabled", true),
        VILLAGER_SPAWN_CARTOGRAPHER("Villager-Spawns.Cartographer.Enabled", true),
        VILLAGER_SPAWN_CLERIC("Villager-Spawns.Cleric.Enabled", true),
        VILLAGER_SPAWN_ARMORER("Villager-Spawns.Armorer.Enabled", true),
        VILLAGER_SPAWN_WEAPONSMITH("Villager-Spawns.Weaponsmith.Enabled", true),
        VILLAGER_SPAWN_TOOLSMITH("Villager-Spawns.Toolsmith.Enabled", true),
        VILLAGER_SPAWN_BUTCHER("Villager-Spawns.Butcher.Enabled", true),
        VILLAGER_SPAWN_LEATHERWORKER("Villager-Spawns.Leatherworker.Enabled", true),
        VILLAGER_SPAWN_MASON("Villager-Spawns.Mason.Enabled", true),
        VILLAGER_SPAWN_NITWIT("Villager-Spawns.Nitwit.Enabled", true),
        VILLAGER_SPAWN_WANDERINGTRADER("Villager-Spawns.Wandering-Trader.Enabled", true),
        VILLAGER_SPAWN_UNEMPLOYED("Villager-Spawns.Unemployed.Enabled", true);

        private final String path;
        private final Object defaultValue;

        VillagerModule(String path, Object defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return path;
        }
        public Object getDefaultValue() { return defaultValue; }
    }

    /**
     * Keys of vanilla-override.yml. Each profession's override list must sit at
     * "Villager-Trade-Stock.<Name>.Overrides", because the stock pass builds that path from the
     * profession name.
     */
    public enum VanillaModule {
        /**
         * Each profession has a list of override strings and a Boolean flag. The flag is copied
         * into Settings like any other key, but the stock pass in this class reads only the
         * Overrides lists.
         */
        VILLAGER_TRADE_STOCK_FARMER("Villager-Trade-Stock.Farmer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FARMER("Villager-Trade-Stock.Farmer.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_LIBRARIAN("Villager-Trade-Stock.Librarian.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_LIBRARIAN("Villager-Trade-Stock.Librarian.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_CARTOGRAPHER("Villager-Trade-Stock.Cartographer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_CARTOGRAPHER("Villager-Trade-Stock.Cartographer.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_CLERIC("Villager-Trade-Stock.Cleric.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_CLERIC("Villager-Trade-Stock.Cleric.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_ARMORER("Villager-Trade-Stock.Armorer.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_ARMORER("Villager-Trade-Stock.Armorer.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_WEAPONSMITH("Villager-Trade-Stock.Weaponsmith.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_WEAPONSMITH("Villager-Trade-Stock.Weaponsmith.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_TOOLSMITH("Villager-Trade-Stock.Toolsmith.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_TOOLSMITH("Villager-Trade-Stock.Toolsmith.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_BUTCHER("Villager-Trade-Stock.Butcher.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_BUTCHER("Villager-Trade-Stock.Butcher.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_LEATHERWORKER("Villager-Trade-Stock.Leatherworker.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_LEATHERWORKER("Villager-Trade-Stock.Leatherworker.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_MASON("Villager-Trade-Stock.Mason.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_MASON("Villager-Trade-Stock.Mason.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_FISHERMAN("Villager-Trade-Stock.Fisherman.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FISHERMAN("Villager-Trade-Stock.Fisherman.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_SHEPHERD("Villager-Trade-Stock.Shepherd.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_SHEPHERD("Villager-Trade-Stock.Shepherd.Remove-Vanilla-Enchantments", false),

        VILLAGER_TRADE_STOCK_FLETCHER("Villager-Trade-Stock.Fletcher.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FLETCHER("Villager-Trade-Stock.Fletcher.Remove-Vanilla-Enchantments", false),

        /**
         * The constant name uses WANDERING_TRADER with an underscore, unlike VillagerModule's
         * WANDERINGTRADER. The path segment matches the fixed string the stock pass reads for
         * WanderingTrader entities.
         */
        VILLAGER_TRADE_STOCK_WANDERING_TRADER("Villager-Trade-Stock.Wandering-Trader.Overrides", EmptyList),
        VILLAGER_TRADE_REMOVE_ENCHANTMENTS_WANDERING_TRADER("Villager-Trade-Stock.Wandering-Trader.Remove-Vanilla-Enchantments", false);

        private final String path;
        private final Object defaultValue;

        VanillaModule(String path, Object defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return path;
        }
        public Object getDefaultValue() { return defaultValue; }
    }

    @Override
    public void onEnable() {
        // Must come first: everything later relies on the static field being set, including the
        // tasks that applyVanillaStockFromSettings schedules through getPlugin().
        plugin = this;

        // Register Metrics
        int pluginId = 23366;
        // The returned Metrics object is not kept, and nothing later in the class refers to it.
        new Metrics(this, pluginId);

        // The version check runs after Metrics has started but before any data, command or
        // listener is set up. A refused version leaves nothing registered apart from metrics.
        if (!isSupportedVersion()) {
            log.warning("Unsupported Minecraft version detected. Disabling plugin...");
            // disablePlugin makes Bukkit call onDisable on this plugin, so the save and close
            // steps there run even on this early exit.
            Bukkit.getPluginManager().disablePlugin(this);
            // The return is needed; without it onEnable would go on registering commands and
            // listeners on a plugin that has just been disabled.
            return;
        }

        // Load player data
        SavePlayerData.initializeDataFolder();
        // Runs after the data folder set-up on the line above, and before any command or listener
        // is registered.
        SavePlayerData.loadAllPlayerDataAsync();

        // The chain configures the checker with the resource id, the three messages built by the
        // methods below in available, up-to-date and failure order, a 24-hour interval and the
        // trademanager.alerts permission. checkNow then starts the first check.
        new UpdateChecker(this, UpdateCheckSource.SPIGET, SPIGOT_RESOURCE_ID)
                .setDownloadLink(SPIGOT_RESOURCE_DOWNLOAD)
                .setSupportLink("https://support.example/tradeplugin")
                .setDonationLink("https://donate.example/tradeplugin")
                .setChangelogLink(SPIGOT_RESOURCE_DOWNLOAD)
                .setNotifyByPermissionOnJoin("trademanager.alerts")
                .setMessages(buildUpdateAvailableMessage(), buildNoUpdateMessage(), buildFailMessage())
                .checkEveryXHours(24.0)
                .checkNow();

        // Command Setup
        getCommand("trademanager").setExecutor(new TradeManagerCommand());
        // Both calls assume "trademanager" is declared in plugin.yml. Bukkit's getCommand returns
        // null for an undeclared command, and the call would then throw a NullPointerException.
        getCommand("trademanager").setTabCompleter(new TradeManagerTabComplete());

        // Deal with Trades
        getServer().getPluginManager().registerEvents(new TradeEvents(), this);

        // Handle Spawning conditions
        getServer().getPluginManager().registerEvents(new SpawnEvents(), this);

        // Create Adventure instance for Chat Handling
        adventure = BukkitAudiences.create(this);

        // Interact with Entities
        getServer().getPluginManager().registerEvents(new InteractEntityEvent(adventure), this);

        // Handle Disconnects
        getServer().getPluginManager().registerEvents(new PlayerDisconnectEvent(), this);

        // Player Chat Event
        getServer().getPluginManager().registerEvents(new PlayerChatEvent(), this);

        // Entity Load Event
        getServer().getPluginManager().registerEvents(new OnEntityLoad(), this);

        // Load Config Files
        loadConfigFile(MAIN_CONFIG_FILE);
        // The main config must load first. Applying the vanilla stock overrides reads the
        // disabled-worlds list, and only the main config puts that list into Settings. Until both
        // calls finish, Settings holds no values, even though the listeners above are already
        // registered.
        loadConfigFile(VANILLA_OVERRIDE_CONFIG_FILE);
    }

    /**
     * Runs on server stop and whenever the plugin is disabled, including the disablePlugin call
     * after a refused version check.
     */
    @Override
    public void onDisable() {
        // Save player data when the plugin is disabled
        SavePlayerData.saveAllPlayerData();
        // The null test covers a start that returned before the audiences were created, since
        // adventure is assigned only after the version check passes.
        if (adventure != null) adventure.close();
    }

    /**
     * Writes one value to a config file on disk, loading the file first so existing values and
     * comments are kept.
     */
    public static <T> void updateConfigFile(String path, T value, String configFile) {
        // The path is resolved against the process working directory.
        YamlFile yamlFile = new YamlFile("plugins/TradeManager/" + configFile);

        try {
            // A missing file is created holding only the header, the comments and the single value
            // below. Enum defaults are not added here.
            if (!yamlFile.exists()) {
                yamlFile.createOrLoadWithComments();
                setCommentsForConfig(yamlFile, configFile);
            } else {
                yamlFile.loadWithComments();
            }
            // Only this one path changes on disk. This method leaves Settings unchanged.
            yamlFile.set(path, value);
            // Because Settings is not refreshed here, a changed value takes effect in memory only
            // once loadConfigFile reads this file again, or if the caller also puts it into
            // Settings itself.
            yamlFile.save();
        } catch (IOException e) {
            // Any read or write failure reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads one file end to end: defaults, then create-or-load, then copying values into Settings
     * along with the follow-up work in loadDataFromConfig, then comments and save. It can be
     * called again later. Each call overwrites the same Settings keys and repeats the follow-up
     * work, such as starting the reset task or queuing the stock pass.
     */
    public void loadConfigFile(String configFile) {
        // A fresh YamlFile per call, so nothing from an earlier load, neither values nor
        // registered defaults, carries over to this one.
        YamlFile yamlFile = new YamlFile("plugins/TradeManager/" + configFile);
        // Defaults are registered before the file is read, so the getters fall back to the enum
        // defaults for keys the file lacks.
        setDefaultsForConfig(yamlFile, configFile);

        try {
            // When the file is missing, loadDataFromConfig can only see the registered defaults,
            // so Settings receives exactly the enum defaults on a first run.
            if (!yamlFile.exists()) {
                yamlFile.createOrLoadWithComments();
                // A new file gets its header and comments before values are read and the file is
                // written.
                setCommentsForConfig(yamlFile, configFile);
                loadDataFromConfig(yamlFile, configFile);
                yamlFile.save();
            } else {
                yamlFile.loadWithComments();
                // Values are read before the comments are set, the reverse of the order used for a
                // new file. Reading does not depend on comments, so either order yields the same
                // Settings entries.
                loadDataFromConfig(yamlFile, configFile);
                // For an existing file, comments are applied after loading. The header and
                // comments set in code therefore replace whatever the file held for those keys
                // each time it is saved.
                setCommentsForConfig(yamlFile, configFile);
                yamlFile.save();
            }
        } catch (IOException e) {
            // A read or write failure propagates out of the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers every enum default for the named file. The name is compared ignoring case, and an
     * unrecognised name registers nothing.
     */
    public void setDefaultsForConfig(YamlFile yamlFile, String configFile) {
        // configFile must not be null, because equalsIgnoreCase is called on it. The main file
        // receives both SettingsModule and VillagerModule defaults, while the override file
        // receives only VanillaModule.
        if (configFile.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            for (SettingsModule setting : SettingsModule.values()) {
                yamlFile.addDefault(setting.getKey(), setting.getDefaultValue());
            }
            for (VillagerModule setting : VillagerModule.values()) {
                yamlFile.addDefault(setting.getKey(), setting.getDefaultValue());
            }
        } else if (configFile.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            for (VanillaModule setting : VanillaModule.values()) {
                yamlFile.addDefault(setting.getKey(), setting.getDefaultValue());
            }
        }
    }

    /**
     * Copies every enum key of the named file from the YamlFile into Settings, then triggers that
     * file's follow-up work. An unrecognised file name matches neither branch, so Settings is left
     * unchanged and nothing is started.
     */
    public void loadDataFromConfig(YamlFile yamlFile, String configFile) {
        if (configFile.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            // Settings is keyed by the full YAML path, and both config files write into this one
            // map. A path must not appear in two enums with different meanings.
            for (SettingsModule setting : SettingsModule.values()) {
                String key = setting.getKey();
                Object defaultValue = setting.getDefaultValue();

                // The runtime type of the enum default decides which getter reads the value:
                // Boolean, String or List. A constant whose default has any other type is only
                // reported on standard output and never reaches Settings.
                if (defaultValue instanceof Boolean) {
                    // For example, SETTINGS_OP_BYPASS has the default true, a Boolean, so its path
                    // is read with getBoolean and stored in Settings as a Boolean.
                    Settings.put(setting.getKey(), yamlFile.getBoolean(key));
                } else if (defaultValue instanceof String) {
                    Settings.put(setting.getKey(), yamlFile.getString(key));
                } else if (defaultValue instanceof List) {
                    // Read as a list of strings; a list key missing from the file falls back to
                    // the registered EmptyList default.
                    Settings.put(setting.getKey(), yamlFile.getStringList(key));
                } else {
                    System.out.println("Unknown data type for setting: " + setting.name());
                }
            }

            // Same type dispatch as the loop above, over the per-profession trade and spawn keys.
            // Both loops write into the one static Settings map.
            for (VillagerModule setting : VillagerModule.values()) {
                String key = setting.getKey();
                Object defaultValue = setting.getDefaultValue();

                if (defaultValue instanceof Boolean) {
                    Settings.put(setting.getKey(), yamlFile.getBoolean(key));
                } else if (defaultValue instanceof String) {
                    Settings.put(setting.getKey(), yamlFile.getString(key));
                } else if (defaultValue instanceof List) {
                    Settings.put(setting.getKey(), yamlFile.getStringList(key));
                } else {
                    System.out.println("Unknown data type for setting: " + setting.name());
                }
            }

            // Stock-reset tasks are started only when the main config is loaded. Vanilla overrides
            // are applied only when the override file is loaded.
            loadTasksFromSettings();

        } else if (configFile.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            // The override file's keys go into the same map as the main file's; only the
            // Villager-Trade-Stock prefix keeps them apart from the main file's paths.
            for (VanillaModule setting : VanillaModule.values()) {
                String key = setting.getKey();
                Object defaultValue = setting.getDefaultValue();

                if (defaultValue instanceof Boolean) {
                    Settings.put(setting.getKey(), yamlFile.getBoolean(key));
                } else if (defaultValue instanceof String) {
                    Settings.put(setting.getKey(), yamlFile.getString(key));
                } else if (defaultValue instanceof List) {
                    Settings.put(setting.getKey(), yamlFile.getStringList(key));
                } else {
                    System.out.println("Unknown data type for setting: " + setting.name());
                }
            }

            // Called only after every VanillaModule key is in Settings, because the pass reads the
            // Overrides lists from there.
            applyVanillaStockFromSettings();
        }
    }

    /**
     * Runs on each main-config load and starts a reset task only when the Enabled flag is true.
     * With the flag false, nothing is started or stopped here.
     */
    private void loadTasksFromSettings() {
        // The interval string, "1h" by default, is turned into ticks. If the conversion throws
        // IllegalArgumentException, the trace is printed and no reset task starts, while the rest
        // of loading carries on.
        if (Settings.getBoolean(SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) {
            try {
                // Both values come from Settings, not from the YamlFile, so this must run after
                // the loops in loadDataFromConfig have filled them.
                long interval = Functions.convertToTicks(Settings.getString(SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey()));
                ResetVillagerStockTask.startResetAllTradesTask(interval);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks all loaded chunks in enabled worlds and rewrites the max uses of villager and
     * wandering trader recipes that match an override entry. Entities in chunks loaded later are
     * not touched by this pass.
     */
    public void applyVanillaStockFromSettings() {
        // runTask queues the body on the main thread for a later tick, so this method returns at
        // once. Settings is read when the task runs, not when the method is called, and
        // getPlugin() must already be non-null.
        Bukkit.getScheduler().runTask(getPlugin(), () -> {
            // Visits every world the server has loaded when the task runs; a world loaded
            // afterwards is not revisited by this pass.
            for (World world : Bukkit.getWorlds()) {
                // Worlds are skipped by exact name as listed under
                // General-Settings.Disabled-Worlds. The list is read again for every world.
                if (Settings.getStringList(SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
                    continue;
                }

                for (Chunk chunk : world.getLoadedChunks()) {
                    // Entities are read and their recipes changed inside a main-thread task, one
                    // task per loaded chunk. The surrounding task only walks worlds and
                    // chunks and queues this work.
                    Bukkit.getScheduler().runTask(getPlugin(), () -> {
                        // Entities are read when the inner task runs, a tick or more after the
                        // chunk list was taken. The set can therefore differ from what the chunk
                        // held when the task was queued.
                        for (Entity entity : chunk.getEntities()) {
                            // Uses Java pattern matching. Villagers and wandering traders are
                            // separate types, so each entity takes at most one branch, and every
                            // other entity is ignored.
                            if (entity instanceof Villager villager) {
                                // The key is built from the profession name and has to match a
                                // VanillaModule path of the form
                                // "Villager-Trade-Stock.<Name>.Overrides". A profession with no
                                // such entry yields an empty list, and the villager is skipped.
                                List<String> vanillaTrades = Settings.getStringList("Villager-Trade-Stock." + Functions.capitalizeFirstLetter(villager.getProfession().toString()) + ".Overrides");

                                // An empty list means no overrides for that profession, so none of
                                // its recipes are examined.
                                if (!vanillaTrades.isEmpty()) {
                                    // The loop walks a copy of the recipe list, so it iterates
                                    // independently of the villager's own list while calling
                                    // setMaxUses on the recipe objects that list holds.
                                    List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
                                    for (MerchantRecipe recipe : recipes) {
                                        // Index 0 is read without a size check, so every recipe is
                                        // expected to have at least one ingredient.
                                        ItemStack cost1 = recipe.getIngredients().get(0);
                                        ItemStack cost2 = null;

                                        if (recipe.getIngredients().size() > 1) {
                                            ItemStack potentialCost2 = recipe.getIngredients().get(1);
                                            // A second ingredient that is missing or AIR counts as
                                            // no second cost, so single-cost trades are matched
                                            // with cost2 as null.
                                            if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                                                cost2 = potentialCost2;
                                            }
                                        }
                                        // The result is read once and reused by both lookups
                                        // below.
                                        ItemStack result = recipe.getResult();

                                        // A match on the result alone takes priority over a full
                                        // cost-and-result match. A recipe that matches neither
                                        // keeps its current max uses.
                                        if (Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result) != null) {
                                            // The lookup runs a second time with the same
                                            // arguments to get the map; the call in the condition
                                            // above served only as a null test.
                                            Map<String, Integer> recipeResults = Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result);

                                            // The assert runs only with assertions enabled and has
                                            // no effect otherwise; the null test in the condition
                                            // above is what guards the map.
                                            assert recipeResults != null;
                                            // If the match carries no "maxStock" entry, the
                                            // recipe's max uses become 0.
                                            Integer maxStock = recipeResults.getOrDefault("maxStock", 0);
                                            // For example, a match whose map holds maxStock 3 sets
                                            // the recipe's max uses to 3.
                                            recipe.setMaxUses(maxStock);
                                        } else if (Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null) {
                                            // As with the map above, the search is repeated to
                                            // obtain the matched override string.
                                            String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);

                                            assert recipeSerialized != null;
                                            // Functions.getVanillaMaxStock takes the max stock
                                            // from the matched override string, and it becomes the
                                            // recipe's new max uses.
                                            int maxStock = Functions.getVanillaMaxStock(recipeSerialized);
                                            recipe.setMaxUses(maxStock);
                                        }
                                    }
                                }
                            } else if (entity instanceof WanderingTrader wanderingTrader) {
                                // Wandering traders have no profession, so their overrides always
                                // come from the fixed Wandering-Trader path.
                                List<String> vanillaTrades = Settings.getStringList("Villager-Trade-Stock.Wandering-Trader.Overrides");

                                // Same flow as the villager branch; only the source of the
                                // override list differs.
                                if (!vanillaTrades.isEmpty()) {
                                    List<MerchantRecipe> recipes = new ArrayList<>(wanderingTrader.getRecipes());
                                    for (MerchantRecipe recipe : recipes) {
                                        // As in the villager branch, the first ingredient is read
                                        // without a size check.
                                        ItemStack cost1 = recipe.getIngredients().get(0);
                                        ItemStack cost2 = null;

                                        if (recipe.getIngredients().size() > 1) {
                                            ItemStack potentialCost2 = recipe.getIngredients().get(1);
                                            // XMaterial resolves AIR to the running server's
                                            // Material constant, so the comparison uses the same
                                            // value the recipe holds.
                                            if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                                                cost2 = potentialCost2;
                                            }
                                        }
                                        ItemStack result = recipe.getResult();

                                        if (Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result) != null) {
                                            Map<String, Integer> recipeResults = Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result);

                                            assert recipeResults != null;
                                            // A match without a maxStock entry sets max uses to 0,
                                            // as in the villager branch.
                                            Integer maxStock = recipeResults.getOrDefault("maxStock", 0);
                                            recipe.setMaxUses(maxStock);
                                        } else if (Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null) {
                                            String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);

                                            assert recipeSerialized != null;
                                            int maxStock = Functions.getVanillaMaxStock(recipeSerialized);
                                            recipe.setMaxUses(maxStock);
                                        }

                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The header format applies to both files. For config.yml, comment support is enabled and the
     * PRETTY format is set after the comments are placed.
     */
    public static void setCommentsForConfig(YamlFile yamlFile, String configFile) {
        // The formatter frames the header between the long hash lines, with the shorter prefix and
        // suffix around each header line; it is set on every call, for both files.
        yamlFile.options().headerFormatter()
                .prefixFirst("###########################################################################################################################################################################")
                .commentPrefix("###################################  ")
                .commentSuffix("  ################################")
                .suffixLast("###########################################################################################################################################################################");

        yamlFile.setHeader("TradeManager Plugin By (ExampleDev) | for permissions, please refer to the official post.");

        if (configFile.equalsIgnoreCase(MAIN_CONFIG_FILE)) {
            // Comments are switched on only for the main file here; the override file has its
            // comments set without this call.
            yamlFile.options().useComments(true);

            // Set Trade Comments
            yamlFile.setComment(VillagerModule.VILLAGER_DISABLED_TRADES_FARMER.getKey(), "Format: ITEM:AMOUNT->ITEM:AMOUNT->ITEM:AMOUNT", CommentType.SIDE);
            // Blank lines before the two top-level sections keep them visually apart in the saved
            // main file.
            yamlFile.setBlankLine("Villager-Trades");
            yamlFile.setBlankLine("Villager-Spawns");
            // A SIDE comment is written on the same line as its key.
            yamlFile.setComment("Villager-Spawns", "This setting only affects future spawning entities, already spawned entities are unaffected", CommentType.SIDE);

            yamlFile.setCommentFormat(YamlCommentFormat.PRETTY);
        } else if (configFile.equalsIgnoreCase(VANILLA_OVERRIDE_CONFIG_FILE)) {
            // Vanilla Overrides
            yamlFile.setBlankLine("Villager-Trade-Stock");
            // This key takes two comments: the format goes above it and the example beside it. In
            // "EMPTY_SLOT->EMPTY_SLOT->MENDING{1}->3->60->2", 3 is the stock, 60 the cooldown in
            // seconds and 2 the trade experience.
            yamlFile.setComment("Villager-Trade-Stock", "Format: ITEM:AMOUNT->ITEM:AMOUNT->ITEM:AMOUNT->Stock Amount (Max Uses)->Cooldown (Seconds, this is optional)->Trade Exp");
            yamlFile.setComment("Villager-Trade-Stock", "Example (This makes Mending books have 3 stock with a 1 minute cooldown that gives 2 experience): EMPTY_SLOT->EMPTY_SLOT->MENDING{1}->3->60->2", CommentType.SIDE);
            // Only the Farmer key carries this side comment; the matching keys of the other
            // professions get none.
            yamlFile.setComment(VanillaModule.VILLAGER_TRADE_REMOVE_ENCHANTMENTS_FARMER.getKey(), "By setting this to true, it will remove all Enchanted Books / Enchanted Items from Vanilla Trades.", CommentType.SIDE);
        }
    }

    /**
     * Decides support from Bukkit.getServer().getVersion() alone, by string matching.
     */
    private boolean isSupportedVersion() {
        String version = Bukkit.getServer().getVersion();
        // Splitting on single spaces turns a version written after a space, as in "(MC: 1.21.1)",
        // into its own token "1.21.1)".
        String[] versionParts = version.split(" ");
        String mcVersion = null;
        // The first matching token wins, so an earlier token that starts with "1." would be taken
        // in place of the Minecraft version.
        for (String part : versionParts) {
            if (part.startsWith("1.")) {
                // Only the first four characters of the first space-separated token that starts
                // with "1." are kept. A token like "1.21.1)" becomes "1.21", so every 1.20.x and
                // 1.21.x server passes and any other version line is refused.
                mcVersion = part.substring(0, 4);
                break;
            }
        }
        // If no token starts with "1.", the server counts as unsupported.
        if (mcVersion == null) return false;

        // Example: a token "1.20.4" is cut to "1.20" and returns true, while "1.19.4" is cut to
        // "1.19" and returns false.
        return switch (mcVersion) {
            case "1.20", "1.21" -> true;
            default -> false;
        };
    }

    /**
     * Braced names such as {newVersion} are placeholders and are left literal in the returned
     * text.
     */
    private String buildUpdateAvailableMessage() {
        // ChatColor values become colour codes when concatenated with strings, so the returned
        // text carries its colours inline.
        ChatColor pluginNameColor = ChatColor.GREEN;
        ChatColor mainTextColor = ChatColor.YELLOW;
        ChatColor versionColor = ChatColor.GOLD;
        ChatColor linkColor = ChatColor.AQUA;

        // The literal "[PluginName]" prefix is not replaced by the plugin's name in this method.
        return pluginNameColor + "[PluginName] " +
                mainTextColor + "An update is available! Latest version: " +
                versionColor + "{newVersion}\n" +
                linkColor + "Download: {downloadUrl}\n" +
                linkColor + "Changelog: {changelogUrl}\n" +
                linkColor + "Donate: {donationUrl}\n" +
                linkColor + "Support: {supportUrl}";
    }

    /**
     * Prefix and text are both green, unlike the update-available message, whose text is yellow.
     */
    private String buildNoUpdateMessage() {
        ChatColor pluginNameColor = ChatColor.GREEN;
        ChatColor mainTextColor = ChatColor.GREEN;
        return pluginNameColor + "[PluginName] " +
                mainTextColor + "You are running the latest version.";
    }

    /**
     * Prefix and text are both red, and {error} stays in the text as a literal placeholder.
     */
    private String buildFailMessage() {
        ChatColor pluginNameColor = ChatColor.RED;
        ChatColor errorTextColor = ChatColor.RED;
        return pluginNameColor + "[PluginName] " +
                errorTextColor + "Failed to check for updates: {error}";
    }

    /**
     * Returns the static field that onEnable assigns. onDisable never clears it, so after the
     * plugin is disabled it still returns the disabled instance.
     */
    public static TradeManager getPlugin() {
        return plugin;
    }
}
