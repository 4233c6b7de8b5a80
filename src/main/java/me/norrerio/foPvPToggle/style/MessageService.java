package me.norrerio.foPvPToggle.style;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.norrerio.foPvPToggle.FoPvPToggle;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads messages.yml, adds missing defaults, and renders messages. Tokens come from the file, and
 * FoStyle supplies colors and its own tokens.
 */
public final class MessageService {

    private final FoPvPToggle plugin;
    private final FoStyle style;
    private YamlConfiguration messages = new YamlConfiguration();
    private Map<String, String> tokens = new LinkedHashMap<>();

    public MessageService(FoPvPToggle plugin, FoStyle style) {
        this.plugin = plugin;
        this.style = style;
    }

    public void reload() {
        File file = new File(this.plugin.getDataFolder(), "messages.yml");
        // A new configuration is made on each reload, so keys removed from the file do not stay.
        // If loading fails, the empty configuration is used and the defaults below fill it.
        this.messages = new YamlConfiguration();
        try {
            this.messages.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            this.plugin.getLogger().warning(this.style.plainPrefix() + " Failed to load messages.yml: " + exception.getMessage());
        }
        migrateEditableMessages(file);
        reloadTokens();
    }

    public void send(CommandSender sender, String key, String fallback) {
        sender.sendMessage(render(key, fallback, Map.of()));
    }

    public void send(CommandSender sender, String key, String fallback, Map<String, String> replacements) {
        sender.sendMessage(render(key, fallback, replacements));
    }

    public String render(String key, String fallback) {
        return render(key, fallback, Map.of());
    }

    public String render(String key, String fallback, Map<String, String> replacements) {
        String template = this.messages.getString(key, fallback);
        // A blank value counts as missing.
        if (template == null || template.isBlank()) {
            template = fallback;
        }
        // This exact older default text is never shown; the caller's fallback is used instead.
        if ("damage-blocked".equals(key) && "{bad}Damage blocked.".equals(template)) {
            template = fallback;
        }

        // Caller replacements are applied before tokens, so a token name inside a replacement
        // value also gets expanded.
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            template = template.replace(replacement.getKey(), replacement.getValue());
        }
        // style.message then expands any built-in tokens still left and converts the colors.
        return this.style.message(applyTokens(template));
    }

    private void reloadTokens() {
        Map<String, String> loaded = new LinkedHashMap<>();
        putToken(loaded, "theme", this.messages.getString("tokens.theme", "&#03fc88"));
        putToken(loaded, "muted", this.messages.getString("tokens.muted", "&#a7b8b0"));
        putToken(loaded, "white", this.messages.getString("tokens.white", "&#ffffff"));
        putToken(loaded, "good", this.messages.getString("tokens.good", "&#3ecf8e"));
        putToken(loaded, "bad", this.messages.getString("tokens.bad", "&#ff5d73"));
        putToken(loaded, "separator", this.messages.getString("tokens.separator", "&8»"));
        // The prefix default refers to other tokens. applyTokens resolves them over later passes.
        putToken(loaded, "prefix", this.messages.getString("tokens.prefix", "{theme}" + this.plugin.getName() + " {separator} {muted}"));
        this.tokens = loaded;
    }

    /**
     * Brings messages.yml up to date without overwriting user edits. setDefault only adds missing
     * keys. replaceIfCurrent only rewrites a value that still equals the exact old text. The file
     * is saved only if something changed.
     */
    private void migrateEditableMessages(File file) {
        boolean changed = false;
        changed |= setDefault("tokens.prefix", "{theme}" + this.plugin.getName() + " {separator} {muted}");
        changed |= setDefault("tokens.theme", "&#03fc88");
        changed |= setDefault("tokens.muted", "&#a7b8b0");
        changed |= setDefault("tokens.white", "&#ffffff");
        changed |= setDefault("tokens.good", "&#3ecf8e");
        changed |= setDefault("tokens.bad", "&#ff5d73");
        changed |= setDefault("tokens.separator", "&8»");

        changed |= setDefault("pvp-override-active", "{prefix}{good}PvP is forced on by an admin event override.");
        changed |= setDefault("pvp-override-denied", "{prefix}{bad}You cannot disable /pvp while admin event override is enabled.");
        changed |= setDefault("pvp-world-disabled", "{prefix}{bad}/pvp is disabled in this world. PvP is always enabled here.");
        changed |= setDefault("pvp-status-override", "{prefix}{muted}PvP status: {good}enabled {muted}(admin override active)");
        changed |= setDefault("worlds-opened", "{prefix}{good}World selector opened.");
        changed |= setDefault("world-added", "{prefix}{good}Added disabled world: {white}{world}");
        changed |= setDefault("world-removed", "{prefix}{good}Removed disabled world: {white}{world}");
        changed |= setDefault("regions-opened", "{prefix}{good}Region browser opened.");
        changed |= setDefault("region-added", "{prefix}{good}Added forced PvP region: {white}{region}");
        changed |= setDefault("region-removed", "{prefix}{good}Removed forced PvP region: {white}{region}");
        changed |= setDefault("region-worldguard-missing", "{prefix}{bad}WorldGuard is not installed or not enabled.");
        changed |= setDefault("region-list-empty", "{prefix}{bad}No WorldGuard regions were found.");
        changed |= setDefault("region-toggle-denied", "{prefix}{bad}You cannot disable /pvp inside this WorldGuard region.");
        changed |= setDefault("region-pvp-forced-enabled", "{prefix}{good}PvP was forced on for you in this region.");
        changed |= setDefault("region-search-prompt", "{prefix}{muted}Enter a region search term. Type {white}cancel{muted} to abort.");
        changed |= setDefault("region-search-applied", "{prefix}{good}Region search applied: {white}{query}");
        changed |= setDefault("region-search-cleared", "{prefix}{good}Region search cleared.");
        changed |= setDefault("prompt-cancelled", "{prefix}{bad}Input cancelled.");

        changed |= replaceIfCurrent("region-added", "{prefix}{good}Added disabled region: {white}{region}", "{prefix}{good}Added forced PvP region: {white}{region}");
        changed |= replaceIfCurrent("region-removed", "{prefix}{good}Removed disabled region: {white}{region}", "{prefix}{good}Removed forced PvP region: {white}{region}");
        changed |= replaceIfCurrent("region-toggle-denied", "{prefix}{bad}You cannot enable /pvp inside this WorldGuard region.", "{prefix}{bad}You cannot disable /pvp inside this WorldGuard region.");
        // The old key keeps its place but gets the new text. The new key region-pvp-forced-enabled
        // is added by setDefault above.
        changed |= replaceIfCurrent("region-pvp-forced-disabled", "{prefix}{bad}PvP was forced off for you in this region.", "{prefix}{good}PvP was forced on for you in this region.");

        // Every top-level message without {prefix} gets it added in front. Values are saved that
        // way, so the next reload leaves them alone. All defaults above already contain {prefix}.
        for (String key : this.messages.getKeys(false)) {
            if ("tokens".equals(key)) {
                continue;
            }
            String value = this.messages.getString(key);
            if (value == null || value.isBlank() || value.contains("{prefix}")) {
                continue;
            }
            // This older default gets fuller wording as well as the prefix.
            if ("damage-blocked".equals(key) && "{bad}Damage blocked.".equals(value)) {
                this.messages.set(key, "{prefix}{bad}Damage blocked because /pvp is disabled.");
            } else {
                this.messages.set(key, "{prefix}" + value);
            }
            changed = true;
        }

        if (!changed) {
            return;
        }

        try {
            this.messages.save(file);
        } catch (IOException exception) {
            this.plugin.getLogger().warning(this.style.plainPrefix() + " Failed to update messages.yml defaults: " + exception.getMessage());
        }
    }

    private boolean setDefault(String path, String value) {
        if (this.messages.contains(path)) {
            return false;
        }
        this.messages.set(path, value);
        return true;
    }

    private boolean replaceIfCurrent(String path, String oldValue, String newValue) {
        if (!oldValue.equals(this.messages.getString(path))) {
            return false;
        }
        this.messages.set(path, newValue);
        return true;
    }

    private void putToken(Map<String, String> target, String key, String value) {
        // A null value becomes an empty string, so that token is removed from the text.
        target.put("{" + key + "}", value == null ? "" : value);
    }

    private String applyTokens(String template) {
        String result = template == null ? "" : template;
        // Runs up to 8 passes until nothing changes. For example, pass 1 expands {prefix} last,
        // into {theme}Name {separator} {muted}. Pass 2 expands those three, and pass 3 finds no
        // change and stops. The cap limits tokens that contain themselves.
        for (int pass = 0; pass < 8; pass++) {
            String before = result;
            for (Map.Entry<String, String> token : this.tokens.entrySet()) {
                result = result.replace(token.getKey(), token.getValue());
            }
            if (result.equals(before)) {
                break;
            }
        }
        return result;
    }
}
