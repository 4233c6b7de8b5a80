package me.norrerio.foPvPToggle.style;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Builds chat text from fixed theme colors. Supports {token} placeholders, &#RRGGBB hex colors and
 * legacy & codes.
 */
public final class FoStyle {

    /**
     * Matches &# followed by six hex digits, in any letter case.
     */
    private static final Pattern HEX_COLOR_PATTERN = Pattern.compile("(?i)&#([0-9a-f]{6})");
    private static final String THEME = "&#03fc88";
    private static final String MUTED = "&#a7b8b0";
    private static final String WHITE = "&#ffffff";
    private static final String GOOD = "&#3ecf8e";
    private static final String BAD = "&#ff5d73";
    private static final String SEPARATOR = "&8»";

    private final String pluginName;

    public FoStyle(String pluginName) {
        // A null or blank name falls back to FoPvPToggle.
        this.pluginName = pluginName == null || pluginName.isBlank() ? "FoPvPToggle" : pluginName;
    }

    public String prefix() {
        return message(THEME + this.pluginName + " " + SEPARATOR + " " + MUTED);
    }

    public String plainPrefix() {
        return "[" + this.pluginName + "]";
    }

    public String message(String template) {
        return colorize(applyTokens(template));
    }

    public String applyTokens(String template) {
        if (template == null) {
            return "";
        }
        // Tokens are replaced in a single pass in insertion order. {prefix} therefore maps to raw
        // color codes, not to other tokens, which would stay unexpanded.
        Map<String, String> tokens = new LinkedHashMap<>();
        tokens.put("{theme}", THEME);
        tokens.put("{muted}", MUTED);
        tokens.put("{white}", WHITE);
        tokens.put("{good}", GOOD);
        tokens.put("{bad}", BAD);
        tokens.put("{separator}", SEPARATOR);
        tokens.put("{prefix}", prefixWithoutTokenExpansion());

        String result = template;
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public void send(CommandSender sender, String template) {
        sender.sendMessage(message(template));
    }

    public void sendClickableUrl(Player player, String template, String url) {
        TextComponent component = new TextComponent(message(template));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        BaseComponent[] hover = new ComponentBuilder(message(MUTED + "Open " + WHITE + url)).create();
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover));
        player.spigot().sendMessage(component);
    }

    private String prefixWithoutTokenExpansion() {
        return THEME + this.pluginName + " " + SEPARATOR + " " + MUTED;
    }

    private String colorize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Hex colors are converted first, then the remaining & codes are translated.
        String withHex = applyHexColors(text);
        return ChatColor.translateAlternateColorCodes('&', withHex);
    }

    private String applyHexColors(String text) {
        Matcher matcher = HEX_COLOR_PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String replacement = net.md_5.bungee.api.ChatColor.of("#" + matcher.group(1)).toString();
            // quoteReplacement keeps $ or \ in the color string from being read as group
            // references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
