// Stand-in for the Bukkit server API: a plugin's logger, handing its records to the server's logger.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        setParent(context.getServer().getLogger());
        setLevel(Level.ALL);
    }
}
