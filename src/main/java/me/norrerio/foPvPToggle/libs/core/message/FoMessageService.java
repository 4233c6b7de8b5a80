/*
 * Loads the plugin's message file and renders chat text from it. reload writes the bundled file on
 * first start, loads it into a fresh configuration, and copies in any leaf keys the file lacks
 * from the bundled copy. It then runs the migrations and saves only if the file loaded and
 * something changed, and finally rebuilds the token map from the tokens section. render picks the
 * stored template or the caller's fallback, then hands it to renderTemplate. That applies the
 * caller's replacements, then the file's tokens, then the built-in tokens, then converts hex and
 * legacy color codes. load calls reload before returning, so a service never renders from an
 * unloaded file.
 */
package me.norrerio.foPvPToggle.libs.core.message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads messages.yml, adds missing defaults, and renders messages. Tokens come from the file, and
 * fixed theme colors cover any token the file lacks. Supports {token} placeholders, &#RRGGBB hex
 * colors and legacy & codes.
 */
public final class FoMessageService {

    /**
     * Case-insensitive and captures the six hex digits after "&#", so "&#03FC88" and "&#03fc88"
     * both match.
     */
    private static final Pattern HEX_COLOR_PATTERN = Pattern.compile("(?i)&#([0-9a-f]{6})");
    /**
     * These constants serve twice: as defaults for each tokens.* key in reloadTokens, and as the
     * fixed values in applyBuiltInTokens.
     */
    private static final String THEME = "&#03fc88";
    private static final String MUTED = "&#a7b8b0";
    private static final String WHITE = "&#ffffff";
    private static final String GOOD = "&#3ecf8e";
    private static final String BAD = "&#ff5d73";
    private static final String SEPARATOR = "&8»";

    private final JavaPlugin plugin;
    private final FoMessageMigrations migrations;
    private final String pluginName;
    /**
     * Both fields are replaced whole on each reload rather than edited in place.
     */
    private YamlConfiguration messages = new YamlConfiguration();
    /**
     * Keys are stored with their braces, such as "{theme}", and applyTokens replaces them in
     * insertion order.
     */
    private Map<String, String> tokens = new LinkedHashMap<>();

    private FoMessageService(JavaPlugin plugin, FoMessageMigrations migrations) {
        this.plugin = plugin;
        this.migrations = migrations == null ? FoMessageMigrations.create().build() : migrations;
        String pluginName = plugin.getName();
        // A null or blank plugin name falls back here, and the result feeds prefix(),
        // plainPrefix() and the built-in {prefix}.
        this.pluginName = pluginName == null || pluginName.isBlank() ? "FoPvPToggle" : pluginName;
    }

    public static FoMessageService load(JavaPlugin plugin, FoMessageMigrations migrations) {
        FoMessageService service = new FoMessageService(plugin, migrations);
        service.reload();
        return service;
    }

    public void reload() {
        File file = new File(this.plugin.getDataFolder(), "messages.yml");
        // The first start writes the bundled file with every message, which the owner may edit.
        if (!file.exists()) {
            this.plugin.saveResource("messages.yml", false);
        }
        // A new configuration is made on each reload, so keys removed from the file do not stay.
        // If loading fails, the empty configuration is used and the defaults below fill it, but
        // the file is not saved, so the owner's text stays to be fixed.
        this.messages = new YamlConfiguration();
        // Gates the save in migrateEditableMessages, so a file that failed to parse is never
        // overwritten.
        boolean loaded = false;
        try {
            this.messages.load(file);
            loaded = true;
        } catch (IOException | InvalidConfigurationException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to load messages.yml: " + exception.getMessage());
        }
        // Defaults and migrations run before reloadTokens, so tokens.* keys added from the bundled
        // file are already present when tokens are read.
        migrateEditableMessages(file, loaded);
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
        // The fallback is returned only for a missing key; the next check also swaps in the
        // fallback for a present but blank value.
        String template = this.messages.getString(key, fallback);
        if (template == null || template.isBlank()) {
            template = fallback;
        }
        // A damage-blocked entry holding exactly this text is rendered from the caller's fallback
        // instead of the stored text.
        if ("damage-blocked".equals(key) && "{bad}Damage blocked.".equals(template)) {
            template = fallback;
        }
        return renderTemplate(template, replacements);
    }

    /**
     * Renders a template that is not read from messages.yml. A replacement key may be written as
     * "{name}" or "name".
     */
    public String renderTemplate(String template, Map<String, String> replacements) {
        if (template == null) {
            template = "";
        }
        // A null map throws here, and a null value is inserted as the text "null". Replacements
        // run before tokens, so a replacement value containing "{prefix}" is still expanded.
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            String name = replacement.getKey().startsWith("{") ? replacement.getKey() : "{" + replacement.getKey() + "}";
            template = template.replace(name, String.valueOf(replacement.getValue()));
        }
        // message then expands any built-in tokens still left and converts the colors.
        return message(applyTokens(template));
    }

    private void reloadTokens() {
        Map<String, String> loaded = new LinkedHashMap<>();
        putToken(loaded, "theme", this.messages.getString("tokens.theme", THEME));
        putToken(loaded, "muted", this.messages.getString("tokens.muted", MUTED));
        putToken(loaded, "white", this.messages.getString("tokens.white", WHITE));
        putToken(loaded, "good", this.messages.getString("tokens.good", GOOD));
        putToken(loaded, "bad", this.messages.getString("tokens.bad", BAD));
        putToken(loaded, "separator", this.messages.getString("tokens.separator", SEPARATOR));
        // The default prefix is itself made of tokens, which applyTokens resolves over several
        // passes. For a plugin named FoPvPToggle, "{prefix}" becomes "{theme}FoPvPToggle
        // {separator} {muted}", which then becomes "&#03fc88FoPvPToggle &8» &#a7b8b0".
        putToken(loaded, "prefix", this.messages.getString("tokens.prefix", "{theme}" + this.plugin.getName() + " {separator} {muted}"));
        this.tokens = loaded;
    }

    /**
     * Brings messages.yml up to date without overwriting user edits. setDefault only adds keys
     * missing from the bundled messages.yml, then the migrations rewrite entries saved in older
     * formats. The file is saved only if it loaded and something changed.
     */
    private void migrateEditableMessages(File file, boolean loaded) {
        boolean changed = false;
        YamlConfiguration defaults = bundledMessages();
        // getKeys(true) walks every nested path. Sections are skipped so that only leaves are
        // copied, and a section the owner already has is never replaced whole.
        for (String path : defaults.getKeys(true)) {
            if (!defaults.isConfigurationSection(path)) {
                changed |= setDefault(path, defaults.get(path));
            }
        }
        // Migrations run after the defaults, so their rules also see keys that were just added.
        changed |= this.migrations.apply(this.messages);

        if (!changed || !loaded) {
            return;
        }

        try {
            this.messages.save(file);
        } catch (IOException exception) {
            this.plugin.getLogger().warning(plainPrefix() + " Failed to update messages.yml defaults: " + exception.getMessage());
        }
    }

    private YamlConfiguration bundledMessages() {
        InputStream stream = this.plugin.getResource("messages.yml");
        if (stream == null) {
            // With no bundled resource, or on a read error, the defaults are empty and nothing is
            // added.
            return new YamlConfiguration();
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException exception) {
            return new YamlConfiguration();
        }
    }

    private boolean setDefault(String path, Object value) {
        // Any existing value counts, whatever its type, so an owner's edit is never overwritten.
        if (this.messages.contains(path)) {
            return false;
        }
        this.messages.set(path, value);
        return true;
    }

    private void putToken(Map<String, String> target, String key, String value) {
        target.put("{" + key + "}", value == null ? "" : value);
    }

    private String applyTokens(String template) {
        String result = template == null ? "" : template;
        // Runs at most 8 passes and stops early once a pass changes nothing. The bound ends the
        // loop for a token that contains itself: a prefix of "x{prefix}" grows by one copy per
        // pass and stops after the eighth.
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

    /**
     * Built from the constants and pluginName, so a tokens.prefix set in the file does not change
     * this value.
     */
    public String prefix() {
        return message(THEME + this.pluginName + " " + SEPARATOR + " " + MUTED);
    }

    public String plainPrefix() {
        return "[" + this.pluginName + "]";
    }

    /**
     * Also called directly by prefix() and sendClickableUrl. On those paths only the fixed
     * constants are expanded, so file tokens have no effect there.
     */
    public String message(String template) {
        return colorize(applyBuiltInTokens(template));
    }

    private String applyBuiltInTokens(String template) {
        if (template == null) {
            return "";
        }
        Map<String, String> builtInTokens = new LinkedHashMap<>();
        builtInTokens.put("{theme}", THEME);
        builtInTokens.put("{muted}", MUTED);
        builtInTokens.put("{white}", WHITE);
        builtInTokens.put("{good}", GOOD);
        builtInTokens.put("{bad}", BAD);
        builtInTokens.put("{separator}", SEPARATOR);
        // Uses the unexpanded constant form, because this map is applied in a single pass.
        builtInTokens.put("{prefix}", prefixWithoutTokenExpansion());

        String result = template;
        for (Map.Entry<String, String> entry : builtInTokens.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public void sendTemplate(CommandSender sender, String template, Map<String, String> replacements) {
        sender.sendMessage(renderTemplate(template, replacements));
    }

    public void sendClickableUrl(Player player, String template, String url) {
        // The legacy text is parsed into components, so its hex colors reach the client.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(message(template)));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        // The URL is shown as-is in the hover text and used unchanged as the click target.
        BaseComponent[] hover = TextComponent.fromLegacyText(message(MUTED + "Open " + WHITE + url));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
        // Sent through spigot() because the plain sendMessage(String) cannot carry click or hover
        // events.
        player.spigot().sendMessage(component);
    }

    private String prefixWithoutTokenExpansion() {
        return THEME + this.pluginName + " " + SEPARATOR + " " + MUTED;
    }

    private String colorize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Hex codes are converted first, then the remaining "&" codes are translated by
        // translateAlternateColorCodes.
        String withHex = applyHexColors(text);
        return ChatColor.translateAlternateColorCodes('&', withHex);
    }

    private String applyHexColors(String text) {
        Matcher matcher = HEX_COLOR_PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String replacement = net.md_5.bungee.api.ChatColor.of("#" + matcher.group(1)).toString();
            // quoteReplacement stops any '$' or '\' in the color text from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
