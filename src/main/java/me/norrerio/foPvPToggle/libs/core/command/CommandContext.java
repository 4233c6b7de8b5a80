package me.norrerio.foPvPToggle.libs.core.command;

import me.norrerio.foPvPToggle.libs.core.config.PluginIdentity;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Everything a subcommand needs for one call. args still holds the subcommand name at index 0.
 */
public record CommandContext(
        JavaPlugin plugin,
        PluginIdentity identity,
        FoMessageService messages,
        CommandSender sender,
        Command command,
        String label,
        String[] args
) {
    /**
     * Throws ClassCastException for a non-player sender; player-only subcommands are checked first.
     */
    public Player player() {
        return (Player) sender;
    }
}
