// Stand-in for the Bukkit/Paper server API: an online player (a Paper player is an adventure Audience).
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, Audience {
    String getDisplayName();

    boolean performCommand(String command);

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        @Override
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
