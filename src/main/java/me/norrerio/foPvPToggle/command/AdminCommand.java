/*
 * Handles the admin command and its tab completion. After a permission check, a single argument
 * selects version output, a settings reload, or opening the editor GUI. Any other argument count
 * or word prints the usage line. Each message goes through the message service with a key and a
 * fallback template, so the text can be overridden while the built-in wording still works. Every
 * path returns true, so Bukkit never prints the command's own usage text.
 */
package me.norrerio.foPvPToggle.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foPvPToggle.FoPvPToggle;
import me.norrerio.foPvPToggle.gui.EditorGui;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadResult;
import me.norrerio.foPvPToggle.libs.core.update.UpdateNoticeService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class AdminCommand implements CommandExecutor, TabCompleter {

    private final FoPvPToggle plugin;
    private final FoMessageService messages;
    private final UpdateNoticeService updateService;
    private final EditorGui editorGui;

    public AdminCommand(FoPvPToggle plugin, FoMessageService messages, UpdateNoticeService updateService, EditorGui editorGui) {
        this.plugin = plugin;
        this.messages = messages;
        this.updateService = updateService;
        this.editorGui = editorGui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the arguments are parsed, so a sender without it gets the
        // no-permission message even when the arguments are also wrong.
        if (!sender.hasPermission("fopvptoggle.admin")) {
            messages.send(sender, "no-permission", "{prefix}{bad}You do not have permission.");
            return true;
        }

        // Exactly one argument is accepted, so both a bare command and something like "reload now"
        // fall through to the usage message.
        if (args.length != 1) {
            // {label} is filled with the alias the sender actually typed, so the usage line echoes
            // that alias.
            messages.send(sender, "usage-admin", "{prefix}{muted}Usage: {white}/{label} <version|reload|editor>", Map.of("{label}", label));
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale, so "RELOAD" matches
        // "reload".
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "version" -> handleVersion(sender);
            case "reload" -> handleReload(sender);
            case "editor" -> handleEditor(sender);
            default -> {
                messages.send(sender, "usage-admin", "{prefix}{muted}Usage: {white}/{label} <version|reload|editor>", Map.of("{label}", label));
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are offered only for the first argument, and only to senders who would pass
        // the permission check in onCommand.
        if (!sender.hasPermission("fopvptoggle.admin") || args.length != 1) {
            return Collections.emptyList();
        }

        return partial(List.of("version", "reload", "editor"), args[0]);
    }

    private boolean handleVersion(CommandSender sender) {
        messages.send(sender, "version-author", "{prefix}{muted}Author: {white}Pinewick");
        messages.send(
                sender,
                "version-running",
                "{prefix}{muted}Running version: {white}{version}",
                Map.of("{version}", plugin.getDescription().getVersion())
        );
        // The update service adds its own version output to the same sender, after the author and
        // running-version lines.
        updateService.sendVersion(sender);
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        // The result reports either success or the step that failed with its error, and these are
        // shown to the sender rather than thrown.
        FoReloadResult result = plugin.reloadRuntimeSettings();
        if (!result.successful()) {
            messages.send(
                    sender,
                    "reload-failed",
                    "{prefix}{bad}Reload failed at {white}{step}{bad}: {muted}{error}",
                    Map.of(
                            "{step}", result.failedStep(),
                            "{error}", result.errorMessage()
                    )
            );
            return true;
        }

        messages.send(sender, "reload-success", "{prefix}{good}Config, messages, and editor settings reloaded.");
        return true;
    }

    private boolean handleEditor(CommandSender sender) {
        // The pattern match binds player; any other sender, such as the console, gets the
        // in-game-only message because the GUI is opened for a player.
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only", "{prefix}{bad}This command is in-game only.");
            return true;
        }

        // The GUI is opened before the confirmation message is sent.
        editorGui.open(player, plugin);
        messages.send(player, "editor-opened", "{prefix}{good}Editor opened.");
        return true;
    }

    /**
     * Case-insensitive prefix filter that lowercases the input and compares it to the lowercase
     * options. For example, "Re" gives ["reload"] and empty input gives all three. The result is a
     * new list in option order.
     */
    private List<String> partial(List<String> options, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
