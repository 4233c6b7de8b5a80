// Stand-in server: a plugin that stands for one the server has built in (the WorldGuard and PlaceholderAPI
// stand-ins), so other plugins find it by name.
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public class StandinBuiltinPlugin implements Plugin {
    private final StandinServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    /**
     * This config starts empty and stays so, since reloadConfig, saveConfig and saveDefaultConfig
     * do nothing here, unlike JavaPlugin, which reads and writes config.yml in its data folder.
     */
    private final FileConfiguration config = new YamlConfiguration();
    private Logger logger;
    private volatile boolean enabled;

    StandinBuiltinPlugin(StandinServer server, String name, File pluginsFolder) {
        this.server = server;
        this.description = new PluginDescriptionFile(name, "stand-in", StandinBuiltinPlugin.class.getName());
        this.dataFolder = new File(pluginsFolder, name);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        return config;
    }

    @Override
    public InputStream getResource(String filename) {
        // Always null in this stub, whereas JavaPlugin returns a stream for a resource of that
        // name packed in its jar.
        return null;
    }

    @Override
    public void saveConfig() {
    }

    @Override
    public void saveDefaultConfig() {
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
    }

    @Override
    public void reloadConfig() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public synchronized Logger getLogger() {
        if (logger == null) {
            logger = new PluginLogger(this);
        }
        return logger;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
