// Stand-in host: a plain Bukkit server with a console, not Minecraft.
package stubserver;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

/** Server, plugin manager, scheduler (main thread: one thread; tick: 50 ms) and README's console. */
public class StubServer implements Server, PluginManager, BukkitScheduler {
    private record Handler(Class<?> type, EventPriority priority, Listener listener, EventExecutor executor) {}

    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(), asyncThread = Executors.newSingleThreadScheduledExecutor();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, StubWorld> worlds = new ConcurrentHashMap<>();
    private final Map<String, StubPlayer> players = new ConcurrentHashMap<>();
    public final Map<String, Trader> traders = new ConcurrentHashMap<>();
    private final Console console = new Console();
    public JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            if (line.startsWith("wait ")) Thread.sleep((long) (Double.parseDouble(line.substring(5)) * 1000)); else server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("bstats.relocatecheck", "false");
        Bukkit.setServer(server);
        String main = new PluginDescriptionFile(StubServer.class.getClassLoader().getResourceAsStream("plugin.yml")).getMain();
        server.plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        server.run(() -> server.plugin.setEnabled(true));
        return server;
    }

    public void stop() throws Exception {
        run(() -> plugin.setEnabled(false));
        mainThread.shutdownNow();
        asyncThread.shutdownNow();
    }

    /** Runs a console line on the main thread, then waits for the tasks it queued. */
    public void run(String line) throws Exception { run(() -> console(line.split(" "), line)); }

    private void run(Runnable task) throws Exception {
        mainThread.submit(logged(task)).get();
        asyncThread.submit(() -> {}).get();
        mainThread.submit(() -> {}).get();
    }

    private void console(String[] a, String line) {
        StubPlayer player = a.length > 1 ? players.get(a[1]) : null;
        Trader trader = a.length > 2 ? traders.get(a[2]) : null;
        switch (a[0]) {
            case "join" -> {
                players.put(a[1], new StubPlayer(a[1], line.endsWith(" op"), world("world")));
                callEvent(new PlayerJoinEvent(players.get(a[1])));
            }
            case "quit" -> callEvent(new PlayerQuitEvent(players.remove(a[1])));
            case "say" -> {
                String text = line.split(" ", 3)[2];
                if (text.startsWith("/")) dispatch(player, text.substring(1).split(" "));
                else if (!fire(new AsyncPlayerChatEvent(player, text)).isCancelled()) System.out.println("<" + a[1] + "> " + text);
            }
            case "spawn", "load" -> {
                boolean villager = a[2].equals("villager"), load = a[0].equals("load");
                Trader t = villager ? new StubVillager(Villager.Profession.valueOf(a[3]), world(a[1])) : new StubWanderingTrader(world(a[1]));
                for (int i = villager ? 4 : 3; i < a.length; i++) t.recipes.add(recipe(a[i]));
                if (!load && fire(new CreatureSpawnEvent(t)).isCancelled()) {
                    System.out.println("spawn cancelled");
                    return;
                }
                StubWorld.StubChunk chunk = load ? t.world.new StubChunk() : t.world.chunks.get(0);
                chunk.entities.add(t);
                if (load) t.world.chunks.add(chunk);
                t.id = String.valueOf(traders.size() + 1);
                traders.put(t.id, t);
                if (load) callEvent(new EntitiesLoadEvent(List.of(t)));
                System.out.println(t.id);
            }
            case "give" -> traders.get(a[1]).recipes.add(recipe(a[2]));
            case "click" -> {
                if (fire(new PlayerInteractEntityEvent(player, trader)).isCancelled() || fire(new InventoryOpenEvent((MerchantInventory) () -> trader)).isCancelled()) return;
                for (int i = 0; i < trader.recipes.size(); i++) System.out.println(i + ": " + text(trader.recipes.get(i)));
            }
            case "select" -> {
                int index = Integer.parseInt(a[3]);
                if (fire(new TradeSelectEvent(player, trader, index)).isCancelled()) {
                    System.out.println("trade cancelled");
                    return;
                }
                MerchantRecipe recipe = trader.getRecipe(index);
                recipe.setUses(Math.min(recipe.getUses() + 1, recipe.getMaxUses()));
                System.out.println("traded " + index + ": " + text(recipe));
            }
            case "time" -> world(a[1]).time = Long.parseLong(a[2]);
            case "list" -> worlds.values().forEach(w -> w.chunks.forEach(c -> c.entities.forEach(e -> {
                Trader t = (Trader) e;
                System.out.println(t.id + " " + w.getName() + " " + t.getName() + (t instanceof Villager v ? " " + v.getProfession() : ""));
                t.recipes.forEach(recipe -> System.out.println("  " + text(recipe)));
            })));
            case "tab" -> {
                String[] words = line.split(" ", 3)[2].split(" ", -1);
                PluginCommand command = plugin.getCommand(words[0]);
                System.out.println(command.getTabCompleter().onTabComplete(a[1].equals("console") ? console : player, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
            }
            default -> dispatch(console, a);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || !plugin.isEnabled()) sender.sendMessage("Unknown command.");
        else command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** An EMPTY_SLOT cost is AIR, as in vanilla. */
    private static MerchantRecipe recipe(String trade) {
        String[] parts = trade.split("->");
        MerchantRecipe recipe = new MerchantRecipe(item(parts[2]), parts.length > 3 ? Integer.parseInt(parts[3]) : 12);
        recipe.addIngredient(item(parts[0]));
        recipe.addIngredient(item(parts[1]));
        return recipe;
    }

    private static ItemStack item(String text) {
        Matcher book = Pattern.compile("(\\w+)\\{(\\d+)}").matcher(text);
        String[] parts = text.replace("EMPTY_SLOT", "AIR").split(":");
        if (!book.matches()) return new ItemStack(Material.valueOf(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
        meta.addStoredEnchant(Enchantment.getByName(book.group(1)), Integer.parseInt(book.group(2)), true);
        item.setItemMeta(meta);
        return item;
    }

    private static String text(MerchantRecipe recipe) {
        return recipe.getIngredients().stream().map(StubServer::text).collect(Collectors.joining(" + ")) + " -> " + text(recipe.getResult()) + " (" + recipe.getUses() + "/" + recipe.getMaxUses() + ")";
    }

    private static String text(ItemStack item) {
        if (item.getType() == Material.AIR) return "EMPTY_SLOT";
        for (var book : ((EnchantmentStorageMeta) item.getItemMeta()).getStoredEnchants().entrySet()) return book.getKey().getName() + "{" + book.getValue() + "}";
        return item.getType() + ":" + item.getAmount();
    }

    private StubWorld world(String name) { return worlds.computeIfAbsent(name, StubWorld::new); }

    private <T extends Event> T fire(T event) {
        callEvent(event);
        return event;
    }

    public String getName() { return "StubServer"; }
    public String getVersion() { return System.getProperty("stub.version", "git-Stub (MC: 1.20.4)"); }
    public boolean getOnlineMode() { return false; }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public BukkitScheduler getScheduler() { return this; }
    public PluginManager getPluginManager() { return this; }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    public ConsoleCommandSender getConsoleSender() { return console; }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Every handler is registered at NORMAL priority, and the priority and ignoreCancelled
            // set on @EventHandler are ignored, whereas Bukkit honours both.
            if (method.isAnnotationPresent(EventHandler.class)) registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, EventPriority.NORMAL, (l, event) -> {
                try {
                    method.invoke(l, event);
                } catch (ReflectiveOperationException e) {
                    throw new EventException(e.getCause());
                }
            }, plugin, false);
        }
    }

    /**
     * The plugin and ignoreCancelled arguments are dropped, so a cancelled event still reaches
     * every handler, unlike Bukkit, which skips handlers registered with ignoreCancelled.
     */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Handler(event, priority, listener, executor));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler h : handlers) {
            try {
                if (h.type.isInstance(event)) h.executor.execute(h.listener, event);
            } catch (EventException e) {
                e.getCause().printStackTrace();
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        // Clears the handlers of every plugin and leaves scheduled tasks running, where Bukkit
        // unregisters only the disabled plugin's listeners and cancels its tasks.
        handlers.clear();
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(mainThread, task, 0, 0); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(asyncThread, task, 0, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(mainThread, task, delay, period); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(asyncThread, task, delay, period); }

    private static BukkitTask schedule(ScheduledExecutorService executor, Runnable task, long delay, long period) {
        // A period of zero or less runs the task once, while Bukkit turns a period of zero into
        // one tick; all async tasks share a single thread rather than Bukkit's pool, and a tick is
        // a fixed 50 ms.
        Future<?> f = period > 0 ? executor.scheduleAtFixedRate(logged(task), delay * 50, period * 50, TimeUnit.MILLISECONDS) : executor.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS);
        return () -> f.cancel(false);
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    static class Sender implements CommandSender {
        private final String name;
        private final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        public void sendMessage(String message) { System.out.println((this instanceof Console ? "" : "[to " + name + "] ") + message.replaceAll("\u00a7.", "")); }
        public String getName() { return name; }
        public boolean isOp() { return op; }
        /**
         * Every permission follows op status alone, so a non-op is denied even permissions that
         * Bukkit grants to everyone by default.
         */
        public boolean hasPermission(String permission) { return op; }
    }

    static class Console extends Sender implements ConsoleCommandSender {
        Console() { super("CONSOLE", true); }
    }

    /** The UUID comes from the name, as offline, so it stays across restarts. */
    static class StubPlayer extends Sender implements Player {
        private final World world;

        StubPlayer(String name, boolean op, World world) {
            super(name, op);
            this.world = world;
        }

        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes()); }
        public World getWorld() { return world; }
        public String getDisplayName() { return getName(); }
    }

    public abstract static class Trader extends Sender implements AbstractVillager {
        final StubWorld world;
        String id;
        List<MerchantRecipe> recipes = new ArrayList<>();

        Trader(String type, StubWorld world) {
            super(type, false);
            this.world = world;
        }

        public World getWorld() { return world; }
        public List<MerchantRecipe> getRecipes() { return Collections.unmodifiableList(recipes); }
        public void setRecipes(List<MerchantRecipe> list) { recipes = new ArrayList<>(list); }
        public MerchantRecipe getRecipe(int i) { return recipes.get(i); }
    }

    static class StubWanderingTrader extends Trader implements WanderingTrader {
        StubWanderingTrader(StubWorld world) { super("wandering_trader", world); }
    }

    static class StubVillager extends Trader implements Villager {
        private final Profession profession;

        StubVillager(Profession profession, StubWorld world) {
            super("villager", world);
            this.profession = profession;
        }

        public Profession getProfession() { return profession; }
    }

    static class StubWorld implements World {
        private final String name;
        long time;
        final List<StubChunk> chunks = new CopyOnWriteArrayList<>(List.of(new StubChunk()));

        StubWorld(String name) { this.name = name; }

        public String getName() { return name; }
        public Chunk[] getLoadedChunks() { return chunks.toArray(new Chunk[0]); }
        public long getTime() { return time; }

        class StubChunk implements Chunk {
            final List<Entity> entities = new ArrayList<>();

            public Entity[] getEntities() { return entities.toArray(new Entity[0]); }
        }
    }
}
