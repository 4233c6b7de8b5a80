// Stand-in server: loads each plugin jar of plugins/ by its plugin.yml, enables and disables plugins, keeps their
// permissions, and calls @EventHandler methods by priority (skipping cancelled events where asked to).
package standin.server;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    StandinPluginManager(StandinServer server, Collection<String> refusedPackages) {
        this.server = server;
        this.loader = new JavaPluginLoader(server, refusedPackages);
    }

    void addBuiltin(StandinBuiltinPlugin plugin) {
        plugins.add(plugin);
    }

    /** Loads every jar in the folder (hard dependencies first, then soft ones) and calls onLoad. */
    List<Plugin> loadPlugins(File directory) {
        File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return List.of();
        }
        Arrays.sort(jars);
        Map<String, File> files = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        for (File jar : jars) {
            try {
                PluginDescriptionFile description = loader.getPluginDescription(jar);
                if (descriptions.containsKey(description.getName()) || getPlugin(description.getName()) != null) {
                    server.getLogger().severe("Ambiguous plugin name `" + description.getName() + "' for files `"
                            + jar + "' and `" + files.getOrDefault(description.getName(), jar) + "' in `" + directory + "'");
                    continue;
                }
                files.put(description.getName(), jar);
                descriptions.put(description.getName(), description);
            } catch (InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + directory + "'", ex);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        Set<String> pending = new HashSet<>(descriptions.keySet());
        boolean progress = true;
        // Unlike Bukkit's manager, this loop never reads loadbefore, and it never retries a pass
        // that loaded nothing while ignoring soft dependencies, so a cycle of soft dependencies is
        // reported as circular here.
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (PluginDescriptionFile description : descriptions.values()) {
                String name = description.getName();
                if (!pending.contains(name) || !ready(description, pending, descriptions)) {
                    continue;
                }
                pending.remove(name);
                progress = true;
                File jar = files.get(name);
                List<String> missing = description.getDepend().stream().filter(d -> getPlugin(d) == null).toList();
                if (!missing.isEmpty()) {
                    server.getLogger().severe("Could not load '" + jar + "' in folder '" + directory
                            + "': Unknown/missing dependency plugins: " + missing);
                    continue;
                }
                try {
                    Plugin plugin = loader.loadPlugin(jar);
                    plugins.add(plugin);
                    loaded.add(plugin);
                    plugin.getLogger().info("Loading " + description.getFullName());
                    plugin.onLoad();
                } catch (InvalidPluginException | RuntimeException | LinkageError ex) {
                    server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + directory + "'", ex);
                }
            }
        }
        for (String name : pending) {
            server.getLogger().severe("Could not load '" + files.get(name) + "': circular dependency");
        }
        return loaded;
    }

    private static boolean ready(PluginDescriptionFile description, Set<String> pending,
            Map<String, PluginDescriptionFile> all) {
        for (String dependency : description.getDepend()) {
            if (pending.contains(dependency)) {
                return false;
            }
        }
        for (String dependency : description.getSoftDepend()) {
            if (pending.contains(dependency) && all.containsKey(dependency)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Plugin getPlugin(String name) {
        String wanted = name.replace(' ', '_');
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(wanted)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    /** Declares the plugin's permissions, registers its commands, then calls onEnable. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        if (plugin instanceof StandinBuiltinPlugin builtin) {
            builtin.setEnabled(true);
            return;
        }
        for (Permission permission : plugin.getDescription().getPermissions()) {
            try {
                addPermission(permission);
            } catch (IllegalArgumentException ex) {
                server.getLogger().log(Level.WARNING, "Plugin " + plugin.getDescription().getFullName()
                        + " tried to register permission '" + permission.getName() + "' but it's already registered", ex);
            }
        }
        server.registerCommands(plugin);
        loader.enablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        if (plugin instanceof StandinBuiltinPlugin builtin) {
            builtin.setEnabled(false);
        } else {
            loader.disablePlugin(plugin);
        }
        // Bukkit's manager also unregisters the plugin's services and its plugin messaging
        // channels at this point, while this stub cancels only the plugin's tasks and its
        // listeners.
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        java.util.Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            disablePlugin(plugin);
        }
    }

    /** Disables every plugin and lets go of the jar files. */
    void clearPlugins() {
        disablePlugins();
        for (Plugin plugin : plugins) {
            if (!(plugin instanceof StandinBuiltinPlugin)) {
                loader.closePlugin(plugin);
            }
            HandlerList.unregisterAll(plugin);
        }
        plugins.clear();
        synchronized (permissions) {
            permissions.clear();
        }
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), cause);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?> checkClass = method.getParameterCount() == 1 ? method.getParameterTypes()[0] : null;
            if (checkClass == null || !Event.class.isAssignableFrom(checkClass)) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid "
                        + "EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            handlerList(eventClass).register(new RegisteredListener(listener, executor, handler.priority(), plugin,
                    handler.ignoreCancelled()));
        }
    }

    private static HandlerList handlerList(Class<? extends Event> type) {
        try {
            Method method = type.getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (NoSuchMethodException ex) {
            Class<?> parent = type.getSuperclass();
            if (parent != null && parent != Event.class && Event.class.isAssignableFrom(parent)) {
                return handlerList(parent.asSubclass(Event.class));
            }
            throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName()
                    + ". Static getHandlerList method required!");
        } catch (ReflectiveOperationException ex) {
            throw new IllegalPluginAccessException(ex.toString());
        }
    }

    @Override
    public Permission getPermission(String name) {
        synchronized (permissions) {
            return permissions.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ROOT);
        synchronized (permissions) {
            if (permissions.containsKey(name)) {
                throw new IllegalArgumentException("The permission " + name + " is already defined!");
            }
            // This stub stores only the map entry, while Bukkit's manager also files the
            // permission's default into its op and non-op default sets and marks subscribed
            // permissibles for recalculation; StandinPermissions instead reads this map again on
            // each check.
            permissions.put(name, perm);
        }
    }

    List<Permission> permissions() {
        synchronized (permissions) {
            return new ArrayList<>(permissions.values());
        }
    }
}
