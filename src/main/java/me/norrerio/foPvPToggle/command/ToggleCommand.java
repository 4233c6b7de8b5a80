/*
 * Lets a player turn their own PvP on or off, toggle it, or check its status, with tab completion
 * for the subcommands. The checks run in this order: permission, player-only, argument count, then
 * a per-world disable that blocks everything, including status. Explicit on/off and bare toggles
 * then consult the admin event override and the region restriction before the toggle service
 * changes any state. Each refusal sends its own message and stops. Disable and status replies add
 * a note when PvE protection applies to the player.
 */
package me.norrerio.foPvPToggle.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foPvPToggle.PvpToggleService;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class ToggleCommand implements CommandExecutor, TabCompleter {

    private final PvpToggleService toggleService;
    private final FoMessageService messages;

    public ToggleCommand(PvpToggleService toggleService, FoMessageService messages) {
        this.toggleService = toggleService;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the sender type, so a console without the permission sees
        // no-permission rather than player-only.
        if (!sender.hasPermission("fopvptoggle.pvptoggle")) {
            messages.send(sender, "no-permission", "{prefix}{bad}You do not have permission.");
            return true;
        }

        if (sender instanceof Player player) {
            // Zero or one argument is allowed: none means toggle, and one names a subcommand.
            if (args.length > 1) {
                messages.send(sender, "usage-toggle", "{prefix}{muted}Usage: {white}/{label} [on|off|status]", Map.of("{label}", label));
                return true;
            }

            // This check comes before any subcommand, so in such a world even "status" gets only
            // the world-disabled message.
            if (toggleService.isPluginDisabledInWorld(player)) {
                messages.send(
                        player,
                        "pvp-world-disabled",
                        "{prefix}{bad}/pvp is disabled in this world. PvP is always enabled here."
                );
                return true;
            }

            if (args.length == 1) {
                String sub = args[0].toLowerCase(Locale.ROOT);
                switch (sub) {
                    // "enable" and "enabled" act like "on", and lowercasing with Locale.ROOT lets
                    // "ON" match too.
                    case "on", "enable", "enabled" -> {
                        // While the override is active, enabling is answered with the override
                        // notice and nothing is stored.
                        if (toggleService.isPvpOverrideEnabled()) {
                            messages.send(player, "pvp-override-active", "{prefix}{good}PvP is forced on by an admin event override.");
                            return true;
                        }
                        // A true result refuses the change with the forced-on message, so
                        // setPvpEnabled is reached only when both checks return false.
                        if (toggleService.enforceRegionRestriction(player)) {
                            messages.send(player, "region-pvp-forced-enabled", "{prefix}{good}PvP was forced on for you in this region.");
                            return true;
                        }
                        toggleService.setPvpEnabled(player, true);
                        messages.send(player, "pvp-enabled", "{prefix}{good}PvP enabled.");
                        return true;
                    }
                    case "off", "disable", "disabled" -> {
                        // These are the same two checks as "on" but with denial messages, so the
                        // player cannot opt out during an override or when the region check
                        // returns true.
                        if (toggleService.isPvpOverrideEnabled()) {
                            messages.send(player, "pvp-override-denied", "{prefix}{bad}You cannot disable /pvp while admin event override is enabled.");
                            return true;
                        }
                        if (toggleService.enforceRegionRestriction(player)) {
                            messages.send(player, "region-toggle-denied", "{prefix}{bad}You cannot disable /pvp inside this WorldGuard region.");
                            return true;
                        }
                        toggleService.setPvpEnabled(player, false);
                        sendDisabled(player);
                        return true;
                    }
                    case "status" -> {
                        sendStatus(player);
                        return true;
                    }
                    // Unknown subcommands print usage and return here, never reaching the
                    // bare-toggle path below.
                    default -> {
                        messages.send(sender, "usage-toggle", "{prefix}{muted}Usage: {white}/{label} [on|off|status]", Map.of("{label}", label));
                        return true;
                    }
                }
            }

            // For a bare command, both checks run before toggle whichever direction it would go,
            // and they use the disable-denied messages.
            if (toggleService.isPvpOverrideEnabled()) {
                messages.send(player, "pvp-override-denied", "{prefix}{bad}You cannot disable /pvp while admin event override is enabled.");
                return true;
            }
            if (toggleService.enforceRegionRestriction(player)) {
                messages.send(player, "region-toggle-denied", "{prefix}{bad}You cannot disable /pvp inside this WorldGuard region.");
                return true;
            }

            // toggle returns the new state, which selects the enabled message or the disabled
            // message with its PvE note.
            boolean enabled = toggleService.toggle(player);
            if (enabled) {
                messages.send(player, "pvp-enabled", "{prefix}{good}PvP enabled.");
            } else {
                sendDisabled(player);
            }
            return true;
        }

        // Only non-player senders that passed the permission check reach this line.
        messages.send(sender, "player-only", "{prefix}{bad}This command is in-game only.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Uses the same gate as execution: no suggestions without the permission or beyond the
        // first argument.
        if (!sender.hasPermission("fopvptoggle.pvptoggle") || args.length != 1) {
            return Collections.emptyList();
        }
        return partial(List.of("on", "off", "status"), args[0]);
    }

    private void sendStatus(Player player) {
        // The override takes precedence, so status reads enabled without consulting the player's
        // own setting.
        if (toggleService.isPvpOverrideEnabled()) {
            messages.send(player, "pvp-status-override", "{prefix}{muted}PvP status: {good}enabled {muted}(admin override active)");
            return;
        }
        boolean enabled = toggleService.isPvpEnabled(player);
        if (enabled) {
            messages.send(player, "pvp-status-enabled", "{prefix}{muted}PvP status: {good}enabled");
            return;
        }
        messages.send(player, "pvp-status-disabled", "{prefix}{muted}PvP status: {bad}disabled");
        // The PvE note is shown only alongside a disabled status.
        if (toggleService.isPveProtected(player)) {
            messages.send(player, "pve-protection-active", "{prefix}{muted}PvE protection is also active.");
        }
    }

    /**
     * Shared by "off" and the bare toggle so both report the PvE protection note the same way.
     */
    private void sendDisabled(Player player) {
        messages.send(player, "pvp-disabled", "{prefix}{bad}PvP disabled.");
        if (toggleService.isPveProtected(player)) {
            messages.send(player, "pve-protection-active", "{prefix}{muted}PvE protection is also active.");
        }
    }

    /**
     * Prefix match on the lowercased input. For example, "o" gives ["on", "off"] and "st" gives
     * ["status"].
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
