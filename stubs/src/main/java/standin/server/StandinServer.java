// Stand-in server: an in-process game server behind the stand-in server API. It runs a real server thread at
// 20 ticks a second, loads the plugin jars of <folder>/plugins, and takes console actions (see StandinActions),
// printing what players and the console see as plain lines.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.dialog.StandinDialogs;
import standin.modrinth.ModrinthStandin;

/**
 * Runs a plain server thread that ticks the scheduler every 50 ms and, between ticks, runs actions
 * queued by sync, so plugin loading, console actions and the shutdown step all run on that one
 * thread. The perform method brackets an action with an output capture so that the lines printed
 * meanwhile come back to the caller. Worlds, players, entities and commands are kept in in-memory
 * collections, each guarded by its own lock.
 */
public class StandinServer implements Server {
    /** What the server starts with; the stand-ins for other plugins and APIs can be switched off. */
    public static final class Options {
        public boolean worldGuard = true;
        public boolean placeholderApi = true;
        public boolean dialogApi = false;

        public Options worldGuard(boolean value) {
            this.worldGuard = value;
            return this;
        }

        public Options placeholderApi(boolean value) {
            this.placeholderApi = value;
            return this;
        }

        public Options dialogApi(boolean value) {
            this.dialogApi = value;
            return this;
        }
    }

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final Pattern UUID_PATTERN = Pattern.compile("serverUuid:\\s*\"?([0-9a-fA-F-]{36})\"?");

    private final Path folder;
    private final Options options;
    private final Logger logger;
    private final StandinConsoleSender console = new StandinConsoleSender(this);
    private final StandinPluginManager pluginManager;
    private final StandinPermissions permissions;
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final StandinActions actions = new StandinActions(this);
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<StandinEntity> entities = new CopyOnWriteArrayList<>();
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();
    private final LinkedBlockingQueue<Runnable> pending = new LinkedBlockingQueue<>();
    private final List<String> output = new ArrayList<>();
    private final List<List<String>> captures = new ArrayList<>();
    private final List<Consumer<String>> outputListeners = new CopyOnWriteArrayList<>();
    private final Object tickLock = new Object();
    private final AtomicBoolean stopping = new AtomicBoolean();
    private final Thread serverThread;
    private final StandinDialogs dialogs = new StandinDialogs(this::print);
    private ModrinthStandin modrinth;
    private volatile boolean running = true;
    private long currentTick;

    private StandinServer(Path folder, Options options) {
        this.folder = folder;
        this.options = options;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        Handler handler = new Handler() {
            private final Formatter formatter = new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return formatMessage(record);
                }
            };

            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) {
                    return;
                }
                String message = formatter.format(record);
                print("[" + record.getLevel().getName() + "] " + (message == null ? "" : message));
                if (record.getThrown() != null) {
                    for (Throwable cause = record.getThrown(); cause != null; cause = cause.getCause()) {
                        print("  " + (cause == record.getThrown() ? "" : "caused by ") + cause);
                    }
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        List<String> refused = new ArrayList<>();
        if (!options.worldGuard) {
            refused.add("com.sk89q.");
        }
        if (!options.placeholderApi) {
            refused.add("me.clip.placeholderapi.");
        }
        if (!options.dialogApi) {
            refused.add("io.papermc.paper.");
        }
        this.pluginManager = new StandinPluginManager(this, refused);
        this.permissions = new StandinPermissions(pluginManager);
        this.serverThread = new Thread(this::runLoop, "Server thread");
    }

    /** Starts a server on the folder (created if missing) and returns once its plugins are enabled. */
    public static StandinServer start(Path folder, Options options) throws IOException {
        return start(folder, options, null);
    }

    /** As start(folder, options), with a listener that sees every printed line from the first one on. */
    public static StandinServer start(Path folder, Options options, Consumer<String> outputListener) throws IOException {
        Path plugins = folder.resolve("plugins");
        Files.createDirectories(plugins);
        writeBstatsConfig(plugins.resolve("bStats").resolve("config.yml"));
        StandinServer server = new StandinServer(folder, options == null ? new Options() : options);
        if (outputListener != null) {
            server.addOutputListener(outputListener);
        }
        server.modrinth = ModrinthStandin.start();
        System.setProperty("modrinth.api.base-url", server.modrinth.baseUrl());
        try {
            Bukkit.setServer(server);
        } catch (UnsupportedOperationException ex) {
            server.modrinth.stop();
            throw new IllegalStateException("Another stand-in server is still running; stop it first", ex);
        }
        server.createWorld("world");
        server.serverThread.start();
        try {
            server.sync(() -> {
                server.loadAndEnablePlugins(plugins.toFile());
                return null;
            });
        } catch (RuntimeException | Error ex) {
            server.stop();
            throw ex;
        }
        return server;
    }

    /** bStats reads this before it sends anything: disabled, so no run reaches outside. */
    private static void writeBstatsConfig(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        String serverUuid = UUID.randomUUID().toString();
        if (Files.exists(file)) {
            Matcher matcher = UUID_PATTERN.matcher(Files.readString(file, StandardCharsets.UTF_8));
            if (matcher.find()) {
                serverUuid = matcher.group(1);
            }
        }
        Files.writeString(file, "# bStats is switched off on the stand-in server.\n"
                + "enabled: false\n"
                + "serverUuid: \"" + serverUuid + "\"\n"
                + "logFailedRequests: false\n"
                + "logSentData: false\n"
                + "logResponseStatusText: false\n", StandardCharsets.UTF_8);
    }

    private void loadAndEnablePlugins(File pluginsFolder) {
        if (options.worldGuard) {
            pluginManager.addBuiltin(new StandinBuiltinPlugin(this, "WorldGuard", pluginsFolder));
        }
        if (options.placeholderApi) {
            pluginManager.addBuiltin(new StandinBuiltinPlugin(this, "PlaceholderAPI", pluginsFolder));
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
        for (Plugin plugin : pluginManager.loadPlugins(pluginsFolder)) {
            pluginManager.enablePlugin(plugin);
        }
        logger.info("Done");
    }

    private void runLoop() {
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (running) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                tick();
                nextTick += TICK_NANOS;
                if (System.nanoTime() - nextTick > TimeUnit.SECONDS.toNanos(1)) {
                    nextTick = System.nanoTime() + TICK_NANOS;
                }
                continue;
            }
            try {
                Runnable action = pending.poll(nextTick - now, TimeUnit.NANOSECONDS);
                if (action != null) {
                    action.run();
                }
            } catch (InterruptedException e) {
                if (!running) {
                    break;
                }
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception on the server thread", t);
            }
        }
    }

    private void tick() {
        long tick;
        synchronized (tickLock) {
            tick = ++currentTick;
        }
        try {
            scheduler.heartbeat(tick);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception while ticking", t);
        }
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
    }

    /** Runs the task on the server thread (right away when already on it) and returns its result. */
    public <T> T sync(Callable<T> task) {
        if (isPrimaryThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (!running) {
            throw new IllegalStateException("The server is stopped");
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        pending.add(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Runs one console action (see StandinActions) on the server thread and waits for it, also for the part of
     * it that runs off the server thread (chat); returns the lines printed meanwhile.
     */
    public List<String> perform(String actionLine) {
        if (!running) {
            throw new IllegalStateException("The server is stopped");
        }
        List<String> capture = new ArrayList<>();
        synchronized (output) {
            captures.add(capture);
        }
        try {
            String trimmed = actionLine.replaceAll("[\\r\\n]+$", "").stripLeading();
            String verb = trimmed.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
            if (verb.equals("wait") || verb.equals("stop")) {
                actions.runOffThread(trimmed);
            } else {
                Future<?> rest = sync(() -> actions.run(trimmed));
                if (rest != null) {
                    rest.get();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | RuntimeException e) {
            logger.log(Level.SEVERE, "Action failed: " + actionLine, e instanceof ExecutionException ? e.getCause() : e);
        } finally {
            synchronized (output) {
                captures.remove(capture);
            }
        }
        synchronized (output) {
            return new ArrayList<>(capture);
        }
    }

    /** Lets n ticks pass (not on the server thread). */
    public void waitTicks(int n) {
        if (isPrimaryThread()) {
            throw new IllegalStateException("waitTicks would stop the server thread");
        }
        synchronized (tickLock) {
            long target = currentTick + n;
            while (currentTick < target && running) {
                try {
                    tickLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public long currentTick() {
        synchronized (tickLock) {
            return currentTick;
        }
    }

    /** Disables the plugins (last loaded first), then stops the scheduler, the server thread and Modrinth. */
    public void stop() {
        if (!stopping.compareAndSet(false, true)) {
            if (!isPrimaryThread()) {
                joinServerThread();
            }
            return;
        }
        Callable<Void> shutdown = () -> {
            logger.info("Stopping server");
            pluginManager.clearPlugins();
            for (StandinPlayer player : onlinePlayers()) {
                player.setOnline(false);
            }
            running = false;
            return null;
        };
        if (isPrimaryThread()) {
            try {
                shutdown.call();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error while stopping", e);
            }
        } else {
            sync(shutdown);
            joinServerThread();
        }
        scheduler.shutdown();
        modrinth.stop();
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    private void joinServerThread() {
        try {
            serverThread.join(TimeUnit.SECONDS.toMillis(10));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    // ---- what tests and the console use ----

    public Path folder() {
        return folder;
    }

    public Options options() {
        return options;
    }

    public ModrinthStandin modrinth() {
        return modrinth;
    }

    /** The online player of that name, or else the last one of that name who was online; null if none. */
    public StandinPlayer player(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    public Plugin plugin(String name) {
        return pluginManager.getPlugin(name);
    }

    /** Every line printed since the start. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public void addOutputListener(Consumer<String> listener) {
        outputListeners.add(listener);
    }

    /** The players' open dialogs (the dialog API stand-in's screens). */
    public StandinDialogs dialogs() {
        return dialogs;
    }

    public StandinConsoleSender console() {
        return console;
    }

    StandinPermissions permissions() {
        return permissions;
    }

    /** Prints one line (colour codes stripped) to the output, the running captures and the listeners. */
    void print(String line) {
        String plain = PlainText.strip(line);
        synchronized (output) {
            output.add(plain);
            for (List<String> capture : captures) {
                capture.add(plain);
            }
            for (Consumer<String> listener : outputListeners) {
                listener.accept(plain);
            }
        }
    }

    // ---- worlds and entities ----

    StandinWorld createWorld(String name) {
        synchronized (worlds) {
            return worlds.computeIfAbsent(name, n -> new StandinWorld(this, n));
        }
    }

    List<StandinEntity> entities() {
        return entities;
    }

    void addEntity(StandinEntity entity) {
        entities.add(entity);
    }

    void removeEntity(StandinEntity entity) {
        entities.remove(entity);
    }

    /** A player by name or a mob (or other entity) by its console id. */
    StandinEntity entity(String name) {
        StandinPlayer player = player(name);
        if (player != null && player.isOnline()) {
            return player;
        }
        for (StandinEntity entity : entities) {
            if (!(entity instanceof StandinPlayer) && entity.consoleName().equalsIgnoreCase(name)) {
                return entity;
            }
        }
        return null;
    }

    StandinPlayer addPlayer(String name, Location location) {
        StandinPlayer player = new StandinPlayer(this, name, location);
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        entities.add(player);
        return player;
    }

    void removePlayer(StandinPlayer player) {
        player.setOnline(false);
        entities.remove(player);
    }

    List<StandinPlayer> onlinePlayers() {
        List<StandinPlayer> online = new ArrayList<>();
        synchronized (players) {
            for (StandinPlayer player : players.values()) {
                if (player.isOnline()) {
                    online.add(player);
                }
            }
        }
        return online;
    }

    /** Fires the teleport event; unless cancelled moves the player, then fires the world change if any. */
    boolean teleport(PlayerTeleportEvent event) {
        pluginManager.callEvent(event);
        if (event.isCancelled() || event.getTo() == null) {
            return false;
        }
        StandinPlayer player = (StandinPlayer) event.getPlayer();
        World fromWorld = player.getWorld();
        player.setLocation(event.getTo());
        if (event.getTo().getWorld() != fromWorld) {
            pluginManager.callEvent(new PlayerChangedWorldEvent(player, fromWorld));
        }
        return true;
    }

    /** Adds a cuboid region through the WorldGuard stand-in; false when WorldGuard is switched off. */
    boolean defineRegion(World world, String name, int x1, int y1, int z1, int x2, int y2, int z2) {
        if (!options.worldGuard) {
            return false;
        }
        RegionManager manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        manager.addRegion(new ProtectedCuboidRegion(name, BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y2, z2)));
        return true;
    }

    // ---- commands ----

    void registerCommands(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ROOT);
        synchronized (knownCommands) {
            for (Command command : PluginCommandYamlParser.parse(plugin)) {
                String name = command.getName().toLowerCase(Locale.ROOT);
                knownCommands.put(prefix + ":" + name, command);
                knownCommands.putIfAbsent(name, command);
                for (String alias : command.getAliases()) {
                    knownCommands.put(prefix + ":" + alias.toLowerCase(Locale.ROOT), command);
                    knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
                }
            }
        }
    }

    Command command(String label) {
        synchronized (knownCommands) {
            return knownCommands.get(label.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Completes a command line as the client would ask: without a space the command names, else the arguments
     * (a trailing space asks for the next word).
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> names = new ArrayList<>();
            synchronized (knownCommands) {
                for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                    if (entry.getKey().startsWith(line.toLowerCase(Locale.ROOT))
                            && entry.getValue().testPermissionSilent(sender)) {
                        names.add(entry.getKey());
                    }
                }
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }
        String label = line.substring(0, space);
        Command command = command(label);
        if (command == null || !command.testPermissionSilent(sender)) {
            return List.of();
        }
        String[] args = line.substring(space + 1).split(" ", -1);
        List<String> completions = command.tabComplete(sender, label, args);
        return completions == null ? List.of() : completions;
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "Stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, whereas CraftBukkit reports the server's configured online mode.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot taken at the call, whereas CraftBukkit returns a live, unmodifiable view of
        // the player list that follows later joins and quits.
        return List.copyOf(onlinePlayers());
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (StandinPlayer player : onlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int curDelta = Math.abs(player.getName().length() - lower.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        StandinPlayer player = player(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandinPlayer player : onlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override
    public World getWorld(String name) {
        synchronized (worlds) {
            // The lookup is case-sensitive here and uses the name exactly as it was created,
            // whereas CraftBukkit keys worlds by lower-case name.
            return worlds.get(name);
        }
    }

    @Override
    public World getWorld(UUID uid) {
        for (World world : getWorlds()) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return command(name) instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    /**
     * Runs the command line for the sender; an unknown command tells the sender so. A command that throws
     * propagates as a CommandException.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0 || args[0].isEmpty()) {
            return false;
        }
        Command command = command(args[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, args[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + command, ex);
        }
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (was "
                    + size + ")");
        }
        return new StandinInventory(org.bukkit.event.inventory.InventoryType.CHEST, size, owner,
                title == null ? "Chest" : title);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    // ---- helpers ----

    static String titleCase(String constant) {
        StringBuilder builder = new StringBuilder();
        for (String part : constant.toLowerCase(Locale.ROOT).split("_")) {
            if (!part.isEmpty()) {
                if (!builder.isEmpty()) {
                    builder.append(' ');
                }
                builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return builder.toString();
    }

    static String describe(Location location) {
        return (location.getWorld() == null ? "?" : location.getWorld().getName()) + " " + location.getX() + " "
                + location.getY() + " " + location.getZ();
    }
}
