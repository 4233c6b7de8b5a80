/*
 * Bundles the nine messages the command router sends, each pairing a message key with its fallback
 * text, and defaults() is where those pairs are fixed. The texts carry placeholders in braces,
 * such as {prefix}, {bad} and {error}, which are left unresolved here.
 */
package me.norrerio.foPvPToggle.libs.core.command;

/**
 * Message keys and fallback texts the command router sends. The version entry is sent as a
 * template, so only its text is used.
 */
public record MessageDefaults(
        Message unknownCommand,
        Message noPermission,
        Message playersOnly,
        Message error,
        Message usage,
        Message version,
        Message reloaded,
        Message reloadFailed,
        Message editorOpened
) {
    /**
     * A new record is built on each call. The arguments must follow the component order, because
     * every component has the same Message type and a swapped pair would still compile.
     */
    public static MessageDefaults defaults() {
        return new MessageDefaults(
                new Message("unknown-command", "{prefix}{bad}Command {white}{command}{bad} is missing in plugin.yml."),
                new Message("no-permission", "{prefix}{bad}You do not have permission."),
                new Message("player-only", "{prefix}{bad}This command is in-game only."),
                new Message("command-error", "{prefix}{bad}Command failed: {muted}{error}"),
                new Message("command-usage", "{prefix}{muted}Usage: {white}/{label} {usage}"),
                new Message("command-version", "{prefix}{muted}{plugin} version: {white}{current_version}"),
                new Message("reload-success", "{prefix}{good}Configuration reloaded."),
                new Message("reload-failed", "{prefix}{bad}Reload failed at {white}{step}{bad}: {muted}{error}"),
                new Message("editor-opened", "{prefix}{good}Editor opened.")
        );
    }

    /**
     * A key paired with its fallback text. Neither value is checked, so null or blank strings pass
     * through as given.
     */
    public record Message(String key, String text) {
    }
}
