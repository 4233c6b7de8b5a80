// Stand-in for the Bukkit server API: builds a plugin's commands from its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> pluginCmds = new ArrayList<>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        if (map == null) {
            return pluginCmds;
        }
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            if (entry.getKey().contains(":")) {
                plugin.getLogger().severe("Could not load command " + entry.getKey() + " for plugin "
                        + plugin.getName() + ": Illegal Characters");
                continue;
            }
            PluginCommand newCmd = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> values = entry.getValue() == null ? Map.of() : entry.getValue();
            Object description = values.get("description");
            Object usage = values.get("usage");
            Object aliases = values.get("aliases");
            Object permission = values.get("permission");
            Object permissionMessage = values.get("permission-message");
            if (description != null) {
                newCmd.setDescription(description.toString());
            }
            if (usage != null) {
                newCmd.setUsage(usage.toString());
            }
            if (aliases instanceof List<?> list) {
                List<String> names = new ArrayList<>();
                for (Object o : list) {
                    // An alias containing ':' is dropped silently here; Bukkit drops it too but
                    // logs a severe message.
                    if (!o.toString().contains(":")) {
                        names.add(o.toString());
                    }
                }
                newCmd.setAliases(names);
            } else if (aliases != null && !aliases.toString().contains(":")) {
                newCmd.setAliases(new ArrayList<>(List.of(aliases.toString())));
            }
            if (permission != null) {
                newCmd.setPermission(permission.toString());
            }
            if (permissionMessage != null) {
                newCmd.setPermissionMessage(permissionMessage.toString());
            }
            pluginCmds.add(newCmd);
        }
        return pluginCmds;
    }
}
