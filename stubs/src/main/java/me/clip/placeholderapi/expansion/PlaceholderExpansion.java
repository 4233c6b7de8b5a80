// Stand-in for PlaceholderAPI's expansion: answers %identifier_params% placeholders once registered.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public boolean register() {
        return canRegister() && PlaceholderAPI.register(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.unregister(this);
    }

    public String onRequest(OfflinePlayer player, String params) {
        // An online OfflinePlayer that is not a Player object reaches onPlaceholderRequest as null
        // here, while PlaceholderAPI passes its online Player.
        return onPlaceholderRequest(player instanceof Player online ? online : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
