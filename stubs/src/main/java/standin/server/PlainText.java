// Stand-in server: plain text of chat components and colour-coded strings, as the console prints them.
package standin.server;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;

final class PlainText {
    private PlainText() {
    }

    /** Drops legacy colour and format codes (also the hex form the bungee colours write). */
    static String strip(String text) {
        if (text == null) {
            return "";
        }
        return ChatColor.stripColor(text).replaceAll("(?i)\u00A7[0-9A-FK-ORX]?", "");
    }

    static String of(Component component) {
        StringBuilder builder = new StringBuilder();
        append(builder, component);
        return strip(builder.toString());
    }

    static String of(BaseComponent... components) {
        StringBuilder builder = new StringBuilder();
        for (BaseComponent component : components) {
            builder.append(component.toPlainText());
        }
        return strip(builder.toString());
    }

    private static void append(StringBuilder builder, Component component) {
        if (component instanceof TextComponent text) {
            builder.append(text.content());
        } else if (component instanceof TranslatableComponent translatable) {
            builder.append(translatable.fallback() != null ? translatable.fallback() : translatable.key());
        }
        for (Component child : component.children()) {
            append(builder, child);
        }
    }
}
