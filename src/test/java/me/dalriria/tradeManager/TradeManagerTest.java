/*
 * Drives TradeManager end to end through a StubServer and checks three kinds of result: the text
 * printed to the captured System.out, the YAML files under plugins/TradeManager, and the
 * uses/maxUses of each trader's recipes. Every test starts from a deleted plugins folder and a
 * fresh server. Before sending console-style lines, run writes settings and reloads, so a test can
 * change settings between steps. Tests that restart the server reassign the server field
 * themselves, because the teardown stops only the server that field holds.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.*;
import org.yaml.snakeyaml.Yaml;
import stubserver.StubServer;

class TradeManagerTest {
    /**
     * Shared capture of System.out. run resets it, so each call returns only what its own lines
     * printed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StubServer server;

    @BeforeEach
    void start() throws Exception {
        // Deletes the deepest paths first, because a folder can only be removed once it is empty.
        // Every test then begins with newly written default files.
        if (Files.exists(Path.of("plugins"))) try (Stream<Path> files = Files.walk(Path.of("plugins")).sorted(Comparator.reverseOrder())) {
            files.forEach(path -> path.toFile().delete());
        }
        System.setOut(new PrintStream(out, true));
        server = StubServer.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /** Writes settings (YAML keyed by the end of a path) and reloads, then returns what the lines print. */
    private String run(String settings, String... lines) throws Exception {
        // Each YAML key goes to the first full Settings path that ends with it, so "Interval: abc"
        // sets General-Settings.Reset-All-Trade-Stock-Timer.Interval. An end that matches nothing
        // throws. Paths starting with Villager-Trade-Stock go to vanilla-override.yml and all
        // others to config.yml.
        new Yaml().<Map<String, Object>>load(settings).forEach((end, value) -> {
            String key = TradeManager.Settings.keySet().stream().filter(path -> path.endsWith(end)).findFirst().orElseThrow();
            TradeManager.updateConfigFile(key, value, key.startsWith("Villager-Trade-Stock") ? "vanilla-override.yml" : "config.yml");
        });
        // Passing {} skips the reload, so the lines run against the settings already loaded.
        if (!settings.equals("{}")) server.run("trademanager reload");
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString();
    }

    /**
     * Traders are keyed in the order they were spawned or loaded, with "1" first. Each recipe
     * shows as uses/maxUses, such as 0/12.
     */
    private List<String> stock(String trader) {
        return server.traders.get(trader).getRecipes().stream().map(recipe -> recipe.getUses() + "/" + recipe.getMaxUses()).toList();
    }

    @Test
    void enablingWritesBothFilesAndRegistersTheCommandUnlessTheVersionIsUnsupported() throws Exception {
        assertTrue(Files.readString(Path.of("plugins/TradeManager/config.yml")).contains("  Farmer:\n    Disabled-Trades: [] # Format:"));
        assertTrue(Files.readString(Path.of("plugins/TradeManager/vanilla-override.yml")).contains("  Wandering-Trader:\n    Overrides: []"));
        server.stop();
        // Restarts with another reported version. The "Unknown command." reply below shows the
        // command was not registered then. The property is cleared before any later start can pick
        // it up.
        System.setProperty("stub.version", "(MC: 1.19.4)");
        server = StubServer.start();
        System.clearProperty("stub.version");
        assertEquals("Unknown command.\n", run("{}", "trademanager reload"));
    }

    @Test
    void stockOverridesReachTradersOnReloadAndInChunksLoadedLater() throws Exception {
        String trades = " EMERALD:9->BOOK:1->MENDING{1} EMERALD:5->BOOK:1->MENDING{3} EMERALD:5->BOOK:1->MENDING{2} EMERALD:1->EMPTY_SLOT->PAPER:2";
        run("{}", "spawn world villager LIBRARIAN" + trades);
        // Overrides match recipes in order: MENDING{1} gets maxUses 3 from the entry with empty
        // costs, and the exact EMERALD:5->BOOK:1->MENDING{3} entry gives 7. MENDING{2} has no
        // override and keeps 12, and the PAPER trade ends at 0. Trader 1 existed before the reload
        // and trader 2 was loaded after it, yet both must agree.
        run("{Librarian.Overrides: ['EMPTY_SLOT->EMPTY_SLOT->MENDING{1}->3->60->2', 'EMERALD:5->BOOK:1->MENDING{3}->7', EMPTY_SLOT->EMPTY_SLOT->PAPER],"
                + " Trader.Overrides: [EMPTY_SLOT->EMPTY_SLOT->BREAD->5]}", "load world villager LIBRARIAN" + trades, "load world wandering_trader EMERALD:1->EMPTY_SLOT->BREAD:1");
        assertEquals(List.of("0/3", "0/7", "0/12", "0/0"), stock("1"));
        assertEquals(stock("1"), stock("2"));
        assertEquals(List.of("0/5"), stock("3"));
    }

    @Test
    void theResetTimerEmptiesUsesInEnabledWorldsAndTakesANewInterval() throws Exception {
        // Trader 2 stands in the disabled nether world. The interval abc is invalid, and Steve's
        // reply 1s at the villagertimer prompt sets the interval used next.
        run("{Timer.Enabled: true, Interval: abc, Disabled-Worlds: [nether]}", "spawn world villager FARMER EMERALD:1->EMPTY_SLOT->BREAD:1", "spawn nether villager FARMER EMERALD:1->EMPTY_SLOT->BREAD:1",
                "join Steve op", "select Steve 1 0", "select Steve 2 0", "say Steve /trademanager villagertimer", "say Steve 1s");
        // Waits past the 1 s interval. Uses are emptied only in world, so the nether trader keeps
        // 1/12.
        Thread.sleep(1500);
        assertEquals(List.of("0/12", "1/12"), List.of(stock("1").get(0), stock("2").get(0)));
    }

    @Test
    void intervalsAndTradeEntriesFollowTheirRules() {
        // Twenty ticks a second: 30s is 600, and 1d is 86400 × 20 = 1728000.
        assertEquals(List.of(600L, 1200L, 72000L, 1728000L), Stream.of("30s", "1m", "1h", "1d").map(Functions::convertToTicks).toList());
        for (String interval : Arrays.asList(null, "abc", "30", "1.5h")) assertThrows(IllegalArgumentException.class, () -> Functions.convertToTicks(interval));
        List<String> entries = List.of("EMERALD:4->BOOK->PAPER", "EMPTY_SLOT->EMPTY_SLOT->PAPER:2->4->9");
        ItemStack paper = new ItemStack(Material.PAPER);
        // BOOK without an amount matches three books, while EMERALD:4 needs exactly four, so five
        // emeralds find nothing.
        assertEquals(entries.get(0), Functions.findVanillaSerializedTrade(entries, new ItemStack(Material.EMERALD, 4), new ItemStack(Material.BOOK, 3), paper));
        assertNull(Functions.findVanillaSerializedTrade(entries, new ItemStack(Material.EMERALD, 5), new ItemStack(Material.BOOK), paper));
        // Only the entry with two EMPTY_SLOT costs counts, and its trailing numbers come back as
        // maxStock and exp. Its PAPER:2 does not match a single paper.
        assertEquals(Map.of("maxStock", 4, "exp", 9), Functions.findNoCostDisabledVanillaTrade(entries, new ItemStack(Material.PAPER, 2)));
        assertNull(Functions.findNoCostDisabledVanillaTrade(entries, paper));
    }

    @Test
    void theCommandChecksPermissionReloadsPrintsUsageAndCompletes() throws Exception {
        // Alex, who is not op, is refused. The console's unknown subcommand gets the usage line.
        // Completion filters by the typed prefix, so "re" leaves out villagertimer.
        assertEquals("[to Alex] You lack the permission for this.\n[to Steve] TradeManager reloaded.\nUsage: /trademanager "
                + "<reload|restrictedhours|villagertimer>\n[reload, restrictedhours]\n[reload, restrictedhours, villagertimer]\n", run("{}", "join Alex", "join Steve op",
                "say Alex /trademanager reload", "say Steve /trademanager reload", "trademanager x", "tab Steve trademanager re", "tab Steve trademanager "));
    }

    @Test
    void aPromptTakesOnlyAValidReplyAndEndsOnCancelOrLeaving() throws Exception {
        String timer = "say Steve /trademanager villagertimer";
        // The config ends holding 1000-13000 and the interval 30m. The 1m sent after quitting and
        // rejoining is not taken as a reply.
        String out = run("{}", "join Steve op", "trademanager villagertimer", "say Steve /trademanager restrictedhours", "say Steve 25000-3", "say Steve noon",
                "say Steve 1000-13000", timer, "say Steve soon", "say Steve 30m", timer, "say Steve cancel", "say Steve hi", timer, "quit Steve", "join Steve op", "say Steve 1m");
        // Counts each text by splitting on it. The limit -1 keeps trailing empty pieces, so a
        // match at the very end still adds one.
        assertEquals(List.of(1, 2, 1, 2), Stream.of("Only players", "Type START", "Type a number", "<Steve>").map(text -> out.split(text, -1).length - 1).toList());
        assertTrue(Files.readString(Path.of("plugins/TradeManager/config.yml")).contains("    Time: 1000-13000\n    Prevent-Trade-Window:\n"));
        assertEquals("30m", TradeManager.Settings.getString("General-Settings.Reset-All-Trade-Stock-Timer.Interval"));
    }

    @Test
    void aPendingPromptSurvivesARestart() throws Exception {
        run("{}", "join Steve op", "say Steve /trademanager restrictedhours");
        server.stop();
        // Steve's waiting prompt is kept in a file named by his offline-mode UUID, which is built
        // from "OfflinePlayer:" plus the name.
        File data = new File("plugins/TradeManager/playerdata/" + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()) + ".yml");
        assertTrue(data.exists());
        // Empties the in-memory map, so after the restart the reply can only be found through the
        // saved file.
        TradeManager.PendingRestrictedHoursReply.clear();
        server = StubServer.start();
        assertTrue(run("{}", "join Steve op", "say Steve 0-100").contains("is now 0-100"));
        server.stop();
        assertFalse(data.exists());
        server = StubServer.start();
    }

    @Test
    void theWindowDropsConvertsAndAddsTrades() throws Exception {
        run("{Librarian.Custom-Trades: ['EMERALD:3->EMPTY_SLOT->MENDING{1}'], Librarian.Preferred-Currency: DIAMOND, Librarian.Offered-Currency: DIAMOND, Librarian.Remove-Vanilla-Enchantments: true,"
                + " Trader.Only-Display-Custom-Trades: true, Trader.Custom-Trades: [EMERALD:1->EMPTY_SLOT->BREAD:2]}", "spawn world wandering_trader EMERALD:1->EMPTY_SLOT->WHEAT:1",
                "spawn world villager LIBRARIAN PAPER:24->EMPTY_SLOT->EMERALD:1 EMERALD:9->BOOK:1->MENDING{3} EMERALD:2->EMPTY_SLOT->IRON_SWORD:1 EMERALD:1->BOOK:1->BOOK:1", "join Steve");
        server.traders.get("2").getRecipe(2).getResult().addUnsafeEnchantment(Enchantment.MENDING, 1);
        // Expected librarian window: both enchanted vanilla results are dropped, the kept trades'
        // emeralds became DIAMOND:1, and the custom trade is added with maxUses Integer.MAX_VALUE.
        String window = "0: PAPER:24 + EMPTY_SLOT -> DIAMOND:1 (0/12)\n1: DIAMOND:1 + BOOK:1 -> BOOK:1 (0/12)\n2: EMERALD:3 -> MENDING{1} (0/2147483647)\n";
        // The wandering trader shows only its custom trade. Opening the librarian twice must not
        // add the custom trade a second time.
        assertEquals("0: EMERALD:1 -> BREAD:2 (0/2147483647)\n" + window + window, run("{}", "click Steve 1", "click Steve 2", "click Steve 2"));
    }

    @Test
    void disabledTradesAndTradingHoursRefuseUnlessBypassedOrInADisabledWorld() throws Exception {
        String farmer = "villager FARMER WHEAT:20->EMPTY_SLOT->EMERALD:1 EMERALD:1->EMPTY_SLOT->BREAD:6";
        // Alex is refused the disabled WHEAT trade, and refused again once the time passes 12000.
        // Steve, an op, and any trade in the nether go through, which gives the stock counts
        // below.
        String out = run("{Farmer.Disabled-Trades: [WHEAT:20->EMPTY_SLOT->EMERALD:1], Farmer.Disabled-Messages: ['&cNo'], Random-Disabled-Message: ['&eClosed'], Hours.Enabled: true,"
                + " Time: 0-12000, Window.Enabled: true, Disabled-Worlds: [nether]}", "spawn world " + farmer, "spawn nether " + farmer, "join Alex", "join Steve op",
                "select Alex 1 0", "select Steve 1 0", "select Alex 2 0", "time world 15000", "click Alex 1", "select Steve 1 1");
        assertTrue(out.contains("[to Alex] No\ntrade cancelled\n") && out.contains("[to Alex] Closed\ntraded 1"));
        assertEquals(List.of("1/12", "1/12", "1/12", "0/12"), Stream.of("1", "2").flatMap(trader -> stock(trader).stream()).toList());
        // This step turns the window check and OP-Bypass off and sets hours to 18000-6000, which
        // wrap past midnight. At 15000 the window opens without the disabled trade, and Steve is
        // now refused. At 20000 Alex trades index 0, which is now BREAD.
        assertEquals("0: EMERALD:1 + EMPTY_SLOT -> BREAD:6 (1/12)\n[to Steve] Closed\ntrade cancelled\ntraded 0: EMERALD:1 + EMPTY_SLOT -> BREAD:6 (2/12)\n", run("{Window.Enabled: false,"
                + " Time: 18000-6000, Traders.Enabled: false, OP-Bypass: false}", "click Alex 1", "select Steve 1 0", "time world 20000", "select Alex 1 0"));
    }

    @Test
    void spawnsFollowTheirSwitches() throws Exception {
        // Only the FARMER and the LIBRARIAN in the disabled nether world spawn, printed as 1 and
        // 2. The switched-off librarian, unemployed villager and wandering trader are cancelled.
        assertEquals("spawn cancelled\n1\nspawn cancelled\nspawn cancelled\n2\n", run("{Spawns.Librarian.Enabled: false, Unemployed.Enabled: false, Spawns.Wandering-Trader.Enabled: false,"
                + " Disabled-Worlds: [nether]}", "spawn world villager LIBRARIAN", "spawn world villager FARMER", "spawn world villager NONE", "spawn world wandering_trader", "spawn nether villager LIBRARIAN"));
    }
}
