/*
 * Routes one Bukkit command to named subcommands and tab-completes them. A Builder collects the
 * identity, root name, permission, optional built-in handlers and the caller's subcommands. The
 * constructor puts the version, reload and editor subcommands ahead of the caller's ones and
 * indexes every name. onCommand checks the root permission, picks a subcommand by the normalized
 * first argument, and checks that subcommand's permission and player-only flag. It then runs the
 * subcommand with a CommandContext, answering a false result with a usage message and a
 * RuntimeException with a logged warning plus an error message. register(), called directly or
 * through buildAndRegister(), attaches this router to the command.
 */
package me.norrerio.foPvPToggle.libs.core.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;

import me.norrerio.foPvPToggle.libs.core.config.PluginIdentity;
import me.norrerio.foPvPToggle.libs.core.config.PluginTitle;
import me.norrerio.foPvPToggle.libs.core.message.FoMessageService;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadRegistry;
import me.norrerio.foPvPToggle.libs.core.reload.FoReloadResult;
import me.norrerio.foPvPToggle.libs.core.update.UpdateNoticeService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Generic admin command router with lightweight validation and tab completion.
 */
public final class CommandRouter implements TabExecutor {
    private final JavaPlugin plugin;
    private final PluginIdentity identity;
    private final FoMessageService messages;
    private final String rootName;
    private final String permission;
    private final FoReloadRegistry reloadRegistry;
    private final UpdateNoticeService updateNotices;
    private final Consumer<Player> editorAction;
    private final CommandAction defaultAction;
    private final MessageDefaults messageKeys;
    /**
     * Built-in subcommands come first, then the caller's subcommands in builder order. This order
     * sets the usage text and the first-argument completions.
     */
    private final List<Subcommand> subcommands;
    /**
     * Maps every string from each subcommand's names() to that subcommand. On a collision, the
     * subcommand earlier in the list keeps the name.
     */
    private final Map<String, Subcommand> subcommandIndex;

    private CommandRouter(Builder builder) {
        plugin = builder.plugin;
        identity = builder.identity;
        messages = builder.messages;
        // The builder setters accept null and blank values, so those fall back to the identity's
        // defaults here.
        rootName = orDefault(builder.rootName, identity.rootName());
        permission = orDefault(builder.permission, identity.permission());
        reloadRegistry = builder.reloadRegistry;
        updateNotices = builder.updateNotices;
        editorAction = builder.editorAction;
        defaultAction = builder.defaultAction;
        messageKeys = builder.messageKeys;
        subcommands = buildSubcommands(builder);
        subcommandIndex = indexSubcommands(subcommands);
    }

    public static Builder builder(JavaPlugin plugin, FoMessageService messages) {
        return new Builder(plugin, messages);
    }

    /**
     * Registers under the resolved root name. The boolean tells whether the plugin has a command
     * by that name.
     */
    public boolean register() {
        return registerCommand(rootName);
    }

    /**
     * A blank name falls back to rootName. When the plugin has no command by that name, an
     * unknown-command message goes to the console and false is returned. In that case no executor
     * is set.
     */
    public boolean registerCommand(String commandName) {
        String name = orDefault(commandName, rootName);
        PluginCommand command = plugin.getCommand(name);
        if (command == null) {
            messages.send(plugin.getServer().getConsoleSender(),
                    messageKeys.unknownCommand().key(),
                    messageKeys.unknownCommand().text(),
                    Map.of("command", name));
            return false;
        }
        command.setExecutor(this);
        command.setTabCompleter(this);
        return true;
    }

    /**
     * Always returns true, so Bukkit never prints the command's own usage. Each rejection path
     * sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!allowed(sender, permission)) {
            messages.send(sender, messageKeys.noPermission().key(), messageKeys.noPermission().text());
            return true;
        }
        // With no arguments, the default action runs if one is set. Otherwise the usage line lists
        // the subcommand names this sender may use.
        if (args.length == 0) {
            if (defaultAction != null) {
                runDefault(sender, command, label, args);
                return true;
            }
            sendUsage(sender, label, usageText(sender));
            return true;
        }

        // The first argument is trimmed and lowercased before lookup, so it matches only index
        // keys stored in lowercase.
        Subcommand subcommand = subcommandIndex.get(normalize(args[0]));
        if (subcommand == null) {
            sendUsage(sender, label, usageText(sender));
            return true;
        }
        // This check comes after the root permission check, so the sender needs both. A null or
        // blank subcommand permission adds no extra check.
        if (!allowed(sender, subcommand.permission())) {
            messages.send(sender, messageKeys.noPermission().key(), messageKeys.noPermission().text());
            return true;
        }
        if (subcommand.isPlayerOnly() && !(sender instanceof Player)) {
            messages.send(sender, messageKeys.playersOnly().key(), messageKeys.playersOnly().text());
            return true;
        }

        // The full args array is passed on, with the subcommand name still at index 0.
        CommandContext context = new CommandContext(plugin, identity, messages, sender, command, label, args);
        try {
            if (!subcommand.execute(context)) {
                sendUsage(sender, label, subcommand.usage());
            }
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Admin command failed: " + subcommand.name(), exception);
            messages.send(sender, messageKeys.error().key(), messageKeys.error().text(),
                    Map.of("error", exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage()));
        }
        return true;
    }

    /**
     * Follows the same steps as the subcommand path, but a false result shows the general list of
     * subcommand names rather than a single subcommand's usage.
     */
    private void runDefault(CommandSender sender, Command command, String label, String[] args) {
        CommandContext context = new CommandContext(plugin, identity, messages, sender, command, label, args);
        try {
            if (!defaultAction.execute(context)) {
                sendUsage(sender, label, usageText(sender));
            }
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Admin command default handler failed", exception);
            messages.send(sender, messageKeys.error().key(), messageKeys.error().text(),
                    Map.of("error", exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage()));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!allowed(sender, permission)) {
            return List.of();
        }
        // With zero or one argument, completion offers the subcommand names the sender can see,
        // filtered by what has been typed so far.
        if (args.length <= 1) {
            String prefix = args.length == 0 ? "" : args[0];
            return filterByPrefix(visibleNames(sender), prefix);
        }

        Subcommand subcommand = subcommandIndex.get(normalize(args[0]));
        // An unknown or forbidden subcommand, or a player-only one for a non-player, gets no
        // suggestions. These are the same subcommands left out of the usage text.
        if (subcommand == null || !allowed(sender, subcommand.permission())) {
            return List.of();
        }
        if (subcommand.isPlayerOnly() && !(sender instanceof Player)) {
            return List.of();
        }
        CommandContext context = new CommandContext(plugin, identity, messages, sender, command, label, args);
        // Only the last argument serves as the prefix. For example, args ["give", "st"] keeps the
        // completions that start with "st".
        return filterByPrefix(subcommand.completions(context), args[args.length - 1]);
    }

    /**
     * The list is unmodifiable, so callers can read it but cannot change the routing.
     */
    public List<Subcommand> subcommands() {
        return subcommands;
    }

    /**
     * Each built-in is added only when it is enabled or its handler is present: version unless
     * turned off, reload when a registry is set, and editor when an editor action is set.
     */
    private List<Subcommand> buildSubcommands(Builder builder) {
        List<Subcommand> result = new ArrayList<>();
        if (builder.includeVersion) {
            result.add(versionCommand());
        }
        if (reloadRegistry != null) {
            result.add(reloadCommand());
        }
        if (editorAction != null) {
            result.add(editorCommand());
        }
        result.addAll(builder.subcommands);
        return List.copyOf(result);
    }

    private Map<String, Subcommand> indexSubcommands(List<Subcommand> values) {
        Map<String, Subcommand> index = new LinkedHashMap<>();
        for (Subcommand subcommand : values) {
            for (String name : subcommand.names()) {
                // putIfAbsent lets the first claim win. A later subcommand that reuses a name
                // already claimed earlier, for example by a built-in, cannot be reached by that
                // name.
                index.putIfAbsent(name, subcommand);
            }
        }
        return Map.copyOf(index);
    }

    private Subcommand versionCommand() {
        return Subcommand.builder("version", context -> {
            // When an update service is set, it sends the version reply. Otherwise a template
            // shows the plugin title and the version from the plugin description.
            if (updateNotices != null) {
                updateNotices.checkAndSendVersion(context.sender());
            } else {
                messages.sendTemplate(context.sender(), messageKeys.version().text(), Map.of(
                        "plugin", PluginTitle.getTitle(plugin),
                        "current_version", plugin.getDescription().getVersion()
                ));
            }
            return true;
        })
                .permission(permission + ".version")
                .build();
    }

    private Subcommand reloadCommand() {
        return Subcommand.builder("reload", context -> {
            FoReloadResult result = reloadRegistry.reload();
            // On failure, the failed step and the error are logged and also reported to the
            // sender. The reload result supplies both values.
            if (result.successful()) {
                messages.send(context.sender(), messageKeys.reloaded().key(), messageKeys.reloaded().text());
            } else {
                plugin.getLogger().log(Level.WARNING, "Reload failed at " + result.failedStep(), result.error());
                messages.send(context.sender(),
                        messageKeys.reloadFailed().key(),
                        messageKeys.reloadFailed().text(),
                        Map.of("step", result.failedStep(), "error", result.errorMessage()));
            }
            return true;
        })
                .permission(permission + ".reload")
                .build();
    }

    private Subcommand editorCommand() {
        return Subcommand.builder("editor", context -> {
            // player() is reached only for players, because playerOnly() below makes onCommand
            // reject other senders first.
            Player player = context.player();
            editorAction.accept(player);
            messages.send(player, messageKeys.editorOpened().key(), messageKeys.editorOpened().text());
            return true;
        })
                .permission(permission + ".editor")
                .playerOnly()
                .build();
    }

    private void sendUsage(CommandSender sender, String label, String usage) {
        messages.send(sender, messageKeys.usage().key(), messageKeys.usage().text(), Map.of(
                "label", label,
                "usage", usage
        ));
    }

    private String usageText(CommandSender sender) {
        List<String> names = visibleNames(sender);
        return names.isEmpty() ? "<none>" : "<" + String.join("|", names) + ">";
    }

    private List<String> visibleNames(CommandSender sender) {
        // Filters in list order by permission and player-only flag. Only primary names are listed,
        // never aliases.
        return subcommands.stream()
                .filter(subcommand -> allowed(sender, subcommand.permission()))
                .filter(subcommand -> !subcommand.isPlayerOnly() || sender instanceof Player)
                .map(Subcommand::name)
                .toList();
    }

    private static boolean allowed(CommandSender sender, String permission) {
        // A null or blank permission counts as granted.
        return permission == null || permission.isBlank() || sender.hasPermission(permission);
    }

    private static List<String> filterByPrefix(List<String> options, String prefix) {
        String normalizedPrefix = normalize(prefix);
        return options.stream()
                .filter(Objects::nonNull)
                .filter(option -> normalize(option).startsWith(normalizedPrefix))
                .toList();
    }

    private static String normalize(String value) {
        return Objects.toString(value, "").trim().toLowerCase(Locale.ROOT);
    }

    private static String orDefault(String value, String fallback) {
        // Example: " pvp " becomes "pvp", while a null or blank value returns the fallback
        // unchanged.
        String trimmed = Objects.toString(value, "").trim();
        return trimmed.isBlank() ? fallback : trimmed;
    }

    /**
     * Collects the router settings. The constructor seeds the identity, root name and permission
     * from the plugin. withIdentity replaces all three, so withRootName or withPermission must
     * come after it for their overrides to survive.
     */
    public static final class Builder {
        private final JavaPlugin plugin;
        private final FoMessageService messages;
        private PluginIdentity identity;
        private String rootName;
        private String permission;
        private FoReloadRegistry reloadRegistry;
        private UpdateNoticeService updateNotices;
        private Consumer<Player> editorAction;
        private CommandAction defaultAction;
        private MessageDefaults messageKeys = MessageDefaults.defaults();
        private boolean includeVersion = true;
        private final List<Subcommand> subcommands = new ArrayList<>();

        private Builder(JavaPlugin plugin, FoMessageService messages) {
            this.plugin = Objects.requireNonNull(plugin, "plugin");
            this.messages = Objects.requireNonNull(messages, "messages");
            this.identity = PluginIdentity.from(plugin);
            this.rootName = identity.rootName();
            this.permission = identity.permission();
        }

        public Builder withIdentity(PluginIdentity identity) {
            this.identity = Objects.requireNonNull(identity, "identity");
            this.rootName = identity.rootName();
            this.permission = identity.permission();
            return this;
        }

        public Builder withRootName(String rootName) {
            this.rootName = rootName;
            return this;
        }

        public Builder withPermission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder withReloadRegistry(FoReloadRegistry reloadRegistry) {
            this.reloadRegistry = reloadRegistry;
            return this;
        }

        public Builder withUpdateNotices(UpdateNoticeService updateNotices) {
            this.updateNotices = updateNotices;
            return this;
        }

        public Builder withEditorAction(Consumer<Player> editorAction) {
            this.editorAction = editorAction;
            return this;
        }

        public Builder withDefaultAction(CommandAction defaultAction) {
            this.defaultAction = defaultAction;
            return this;
        }

        public Builder withMessageKeys(MessageDefaults messageKeys) {
            // A null argument restores the default message keys instead of storing null.
            this.messageKeys = Objects.requireNonNullElseGet(messageKeys, MessageDefaults::defaults);
            return this;
        }

        public Builder withVersionCommand(boolean includeVersion) {
            this.includeVersion = includeVersion;
            return this;
        }

        public Builder withSubcommand(Subcommand subcommand) {
            subcommands.add(Objects.requireNonNull(subcommand, "subcommand"));
            return this;
        }

        public Builder withAction(String name, CommandAction action) {
            return withSubcommand(Subcommand.of(name, action));
        }

        public Builder withAliasedAction(String name, CommandAction action, String... aliases) {
            return withSubcommand(Subcommand.builder(name, action).aliases(aliases).build());
        }

        public CommandRouter build() {
            return new CommandRouter(this);
        }

        /**
         * The registration result is ignored. A missing command only produces the console message
         * from registerCommand.
         */
        public CommandRouter buildAndRegister() {
            CommandRouter router = build();
            router.register();
            return router;
        }
    }
}
