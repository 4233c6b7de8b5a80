// Stand-in for the Bukkit server API: loads a plugin jar by its plugin.yml, enables/disables the plugin, and
// keeps the loaded plugins' class loaders, which find each other's classes.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    final Server server;
    private final Collection<String> refusedPackages;
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();

    public JavaPluginLoader(Server instance) {
        this(instance, List.of());
    }

    /** refusedPackages: package prefixes plugin class loaders refuse (stand-ins switched off). */
    public JavaPluginLoader(Server instance, Collection<String> refusedPackages) {
        this.server = instance;
        this.refusedPackages = List.copyOf(refusedPackages);
    }

    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            try (InputStream stream = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(stream);
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, "Could not read " + file);
        }
    }

    public Plugin loadPlugin(File file) throws InvalidPluginException {
        if (!file.exists()) {
            throw new InvalidPluginException(file.getPath() + " does not exist");
        }
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException ex) {
            throw new InvalidPluginException(ex);
        }
        // Bukkit also fails the load here when a depend plugin is not loaded yet; depend is not
        // checked in this stub.
        File dataFolder = new File(file.getParentFile(), description.getName());
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new InvalidPluginException("Projected datafolder: `" + dataFolder + "' for " + description.getFullName()
                    + " (" + file + ") exists and is not a directory");
        }
        try {
            PluginClassLoader loader = new PluginClassLoader(this, getClass().getClassLoader(), description, dataFolder,
                    file, refusedPackages);
            loaders.add(loader);
            return loader.plugin;
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
    }

    /** A class from the jar of another loaded plugin than the asking one. */
    Class<?> otherPluginClass(String name, PluginClassLoader asking) throws ClassNotFoundException {
        for (PluginClassLoader other : loaders) {
            Class<?> result = other == asking ? null : other.ownClass(name);
            if (result != null) {
                return result;
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Enables the plugin; when its onEnable throws, the failure is logged and the plugin disabled again. */
    public void enablePlugin(Plugin plugin) {
        // Unlike Bukkit's loader, no PluginEnableEvent is called, and a plugin that is not a
        // JavaPlugin fails with ClassCastException rather than IllegalArgumentException.
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        JavaPlugin jPlugin = (JavaPlugin) plugin;
        try {
            jPlugin.setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    /**
     * Bukkit's disablePlugin calls PluginDisableEvent first and afterwards drops and closes the
     * plugin's class loader; here no event is called and the loader is left to closePlugin.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        JavaPlugin jPlugin = (JavaPlugin) plugin;
        try {
            jPlugin.setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
    }

    /** Closes the plugin's class loader once the plugin is done with. */
    public void closePlugin(Plugin plugin) {
        if (plugin.getClass().getClassLoader() instanceof PluginClassLoader loader) {
            loaders.remove(loader);
            try {
                loader.close();
            } catch (IOException ex) {
                server.getLogger().log(Level.WARNING, "Error closing the class loader of " + plugin.getName(), ex);
            }
        }
    }
}
