// Stand-in server: operators, permissions the console set per player, and the defaults plugins declare
// (a permission set true or false also sets its children, as on the server).
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.ServerOperator;
import org.bukkit.plugin.PluginManager;

public class StandinPermissions {
    private final PluginManager pluginManager;
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Boolean>> explicit = new ConcurrentHashMap<>();

    StandinPermissions(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    boolean isOp(String name) {
        // Operators are matched here by lower-cased player name, while the server keys its
        // operator list by the player's profile id.
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    void set(String playerName, String permission, boolean value) {
        explicit.computeIfAbsent(playerName.toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<>())
                .put(permission.toLowerCase(Locale.ROOT), value);
    }

    boolean has(ServerOperator who, String permission) {
        String name = permission.toLowerCase(Locale.ROOT);
        Boolean value = effective(who).get(name);
        if (value != null) {
            return value;
        }
        Permission declared = pluginManager.getPermission(name);
        return (declared == null ? Permission.DEFAULT_PERMISSION : declared.getDefault()).getValue(who.isOp());
    }

    /** Defaults that apply to this sender with their children, then what the console set, with theirs. */
    private Map<String, Boolean> effective(ServerOperator who) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        if (pluginManager instanceof StandinPluginManager standin) {
            for (Permission permission : standin.permissions()) {
                if (permission.getDefault().getValue(who.isOp())) {
                    result.put(permission.getName().toLowerCase(Locale.ROOT), true);
                    addChildren(result, permission.getChildren(), false);
                }
            }
        }
        if (who instanceof Player player) {
            Map<String, Boolean> set = explicit.getOrDefault(player.getName().toLowerCase(Locale.ROOT), Map.of());
            for (Map.Entry<String, Boolean> entry : new HashMap<>(set).entrySet()) {
                result.put(entry.getKey(), entry.getValue());
                Permission declared = pluginManager.getPermission(entry.getKey());
                if (declared != null) {
                    addChildren(result, declared.getChildren(), !entry.getValue());
                }
            }
        }
        return result;
    }

    private void addChildren(Map<String, Boolean> result, Map<String, Boolean> children, boolean invert) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            boolean value = child.getValue() ^ invert;
            String name = child.getKey().toLowerCase(Locale.ROOT);
            result.put(name, value);
            Permission declared = pluginManager.getPermission(name);
            if (declared != null) {
                addChildren(result, declared.getChildren(), !value);
            }
        }
    }
}
