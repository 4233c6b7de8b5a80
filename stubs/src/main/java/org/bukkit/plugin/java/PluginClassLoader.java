// Stand-in for the Bukkit server API: one class loader per plugin jar, child-first for the jar's own classes,
// then the server's, then the other loaded plugins' jars, refusing the packages of a switched-off stand-in
// (like a server without that plugin or API).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final Server server;
    private final JavaPluginLoader loader;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final List<String> refusedPackages;
    final JavaPlugin plugin;
    private JavaPlugin pluginInit;

    PluginClassLoader(JavaPluginLoader loader, ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file,
            Collection<String> refusedPackages) throws IOException, InvalidPluginException {
        super(file.getName(), new URL[]{file.toURI().toURL()}, parent);
        this.server = loader.server;
        this.loader = loader;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.refusedPackages = List.copyOf(refusedPackages);
        Class<?> jarClass;
        try {
            jarClass = Class.forName(description.getMain(), true, this);
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        }
        Class<? extends JavaPlugin> pluginClass;
        try {
            pluginClass = jarClass.asSubclass(JavaPlugin.class);
        } catch (ClassCastException ex) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin", ex);
        }
        try {
            plugin = pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new InvalidPluginException("Abnormal plugin type", ex);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String refused : refusedPackages) {
            if (name.startsWith(refused)) {
                throw new ClassNotFoundException(name);
            }
        }
        Class<?> result = ownClass(name);
        if (result == null) {
            try {
                result = getParent().loadClass(name);
            } catch (ClassNotFoundException ex) {
                result = loader.otherPluginClass(name, this);
            }
        }
        if (resolve) {
            resolveClass(result);
        }
        return result;
    }

    /** The class from this plugin's own jar, or null when the jar lacks it. */
    Class<?> ownClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> result = findLoadedClass(name);
            // Bukkit's findClass refuses names starting with org.bukkit. or net.minecraft. from a
            // plugin jar; in this stub they load from the jar.
            if (result == null && findResource(name.replace('.', '/') + ".class") != null) {
                result = findClass(name);
            }
            return result;
        }
    }

    @Override
    public URL getResource(String name) {
        // Bukkit's getResource looks only in the plugin's own jar; this one falls back to the
        // parent.
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }

    synchronized void initialize(JavaPlugin javaPlugin) {
        if (javaPlugin.getClass().getClassLoader() != this) {
            throw new IllegalArgumentException("Cannot initialize plugin outside of this class loader");
        }
        if (this.plugin != null || this.pluginInit != null) {
            throw new IllegalArgumentException("Plugin already initialized!");
        }
        this.pluginInit = javaPlugin;
        javaPlugin.init(server, description, dataFolder, file, this);
    }
}
