/*
 * Turns free-form icon names into canonical :name: tokens and, going the other way, expands those
 * tokens inside Adventure text into object components. token normalizes a name for embedding in
 * strings, and withIcon prefixes text with one. inlineTokens walks a component tree and gives each
 * text node to replaceTokens, which resolves every match through resolveComponent: a player head
 * when playerHeadId accepts the name, and otherwise a sprite whose atlas and sprite keys come from
 * spriteKey. Both builders return null on any reflective failure, and unresolved tokens stay as
 * plain text.
 */
package me.norrerio.foPvPToggle.libs.core.dialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

/**
 * Resolves icon tokens such as {@code :name:} into sprite or player head
 * components, looked up reflectively so older Adventure versions still work.
 */
public final class DialogIcons {

    /**
     * Token body is 1 to 80 letters, digits, _, ., / or -, between colons; unwrapToken requires
     * the whole string to match, while replaceTokens finds matches anywhere.
     */
    private static final Pattern tokenPattern =
            Pattern.compile(":([A-Za-z0-9_./-]{1,80}):");

    private DialogIcons() {
    }

    public static Component inlineTokens(final Component component) {
        if (component == null) {
            return Component.empty();
        }

        // Replaces tokens in this node's own text with its children stripped, then appends each
        // child after processing it the same way, so tokens inside children are expanded too and
        // the children follow the replaced content.
        Component result = replaceTokens(component.children(List.of()));

        for (final Component child : component.children()) {
            result = result.append(inlineTokens(child));
        }

        return result;
    }

    public static Optional<Component> component(final String icon) {
        return Optional.ofNullable(resolveComponent(icon));
    }

    public static String withIcon(final String text, final String icon) {
        final String source = DialogValues.orEmpty(text);
        final String token = token(icon);

        // Example: withIcon("Confirm", "clock") gives ":clock: Confirm"; if the text already
        // contains ":clock:", or the icon is blank or "none", the text is returned unchanged.
        if (token.isBlank() || source.contains(token)) {
            return source;
        }

        return source.isBlank()
                ? token
                : token + " " + source;
    }

    public static String token(final String icon) {
        // Trace: "<sprite:minecraft:items|minecraft:item/Clock-00>" loses the wrapper, keeps what
        // follows the last | ("minecraft:item/Clock-00"), drops everything up to the first colon
        // ("item/Clock-00"), drops "item/" and ends as ":clock_00:".
        String normalized = unwrapToken(DialogValues.orEmpty(icon).trim());

        if (isEmptyIcon(normalized)) {
            return "";
        }

        if (normalized.startsWith("<sprite:") && normalized.endsWith(">")) {
            normalized = normalized.substring("<sprite:".length(), normalized.length() - 1).trim();
        }

        if (normalized.startsWith("sprite:")) {
            normalized = normalized.substring("sprite:".length()).trim();
        }

        final int lastPipe = normalized.lastIndexOf('|');
        final int lastComma = normalized.lastIndexOf(',');
        final int separator = Math.max(lastPipe, lastComma);

        // A trailing |, comma or colon is not cut at; a colon left in place then fails the final
        // pattern, so "minecraft:" yields an empty string.
        if (separator >= 0 && separator < normalized.length() - 1) {
            normalized = normalized.substring(separator + 1).trim();
        }

        final int firstColon = normalized.indexOf(':');

        if (firstColon >= 0 && firstColon < normalized.length() - 1) {
            normalized = normalized.substring(firstColon + 1);
        }

        if (normalized.startsWith("item/")) {
            normalized = normalized.substring("item/".length());
        }

        if (normalized.startsWith("block/")) {
            normalized = normalized.substring("block/".length());
        }

        normalized = switch (normalized) {
            case "entity/chest/ender" -> "ender_chest";
            case "entity/shield_base" -> "shield";
            default -> normalized;
        };

        // Head tokens keep their case and dashes so player names and UUIDs survive; every other
        // name is lowercased with - turned into _.
        if (!normalized.regionMatches(true, 0, "head/", 0, "head/".length())) {
            normalized = normalized
                    .replace('-', '_')
                    .toLowerCase(Locale.ROOT);
        }

        // A name with characters outside the token pattern, or longer than 80, yields an empty
        // string.
        if (!normalized.matches("[A-Za-z0-9_./-]{1,80}")
                || isEmptyIcon(normalized)) {
            return "";
        }

        return ":" + normalized + ":";
    }

    private static Component replaceTokens(final Component component) {
        if (!(component instanceof final TextComponent textComponent)) {
            return component;
        }

        final String content = textComponent.content();

        // Text without a colon cannot hold a token, so it is returned without running the matcher.
        if (content.indexOf(':') < 0) {
            return component;
        }

        final Matcher matcher = tokenPattern.matcher(content);

        int position = 0;
        boolean replaced = false;

        // The new parent carries the original style, and each plain-text chunk sets that style
        // again explicitly.
        Component result = Component.empty()
                .style(component.style());

        while (matcher.find()) {
            final Component replacement = resolveComponent(
                    matcher.group(1)
            );

            // An unresolvable token is skipped without advancing position, so its text stays
            // inside the next plain-text chunk.
            if (replacement == null) {
                continue;
            }

            replaced = true;

            if (matcher.start() > position) {
                result = result.append(
                        Component.text(content.substring(position, matcher.start()))
                                .style(component.style())
                );
            }

            result = result.append(replacement);
            position = matcher.end();
        }

        // If nothing resolved, the original component is returned untouched instead of the rebuilt
        // one.
        if (!replaced) {
            return component;
        }

        if (position < content.length()) {
            result = result.append(
                    Component.text(content.substring(position))
                            .style(component.style())
            );
        }

        return result;
    }

    private static Component resolveComponent(final String icon) {
        // Head names are tried first, so player_head or head/... never become sprites.
        final Component head = playerHeadComponent(icon);

        return head == null
                ? spriteComponent(icon)
                : head;
    }

    private static Component playerHeadComponent(final String icon) {
        final String head = playerHeadId(icon);

        if (head.isBlank()) {
            return null;
        }

        try {
            // The object component API is looked up reflectively; if this Adventure version lacks
            // it, the lookup fails and the catch returns null.
            final Class<?> contents =
                    Class.forName("net.kyori.adventure.text.object.ObjectContents");

            final Method object =
                    Component.class.getMethod("object", contents);

            final Object built;

            // "<default>" comes from player_head or player_skull and is built from the no-argument
            // builder with nothing set on it.
            if (head.equals("<default>")) {
                final Object builder =
                        contents.getMethod("playerHead")
                                .invoke(null);

                built =
                        Class.forName("net.kyori.adventure.text.object.PlayerHeadObjectContents$Builder")
                                .getMethod("build")
                                .invoke(builder);
            } else if (parseUuid(head) == null) {
                built =
                        contents.getMethod("playerHead", String.class)
                                .invoke(null, head);
            } else {
                built =
                        contents.getMethod("playerHead", UUID.class)
                                .invoke(null, UUID.fromString(head));
            }

            return (Component) object.invoke(null, built);
        } catch (final ReflectiveOperationException
                | IllegalArgumentException
                | LinkageError ignored) {
            return null;
        }
    }

    private static String playerHeadId(final String icon) {
        String normalized = unwrapToken(DialogValues.orEmpty(icon).trim());

        // Examples: "player_head" gives "<default>", "head/Steve" gives "Steve", head/ followed by
        // a UUID gives that UUID, and "head/bad name" gives "".
        if (normalized.equalsIgnoreCase("player_head")
                || normalized.equalsIgnoreCase("player_skull")) {
            return "<default>";
        }

        if (!normalized.regionMatches(true, 0, "head/", 0, "head/".length())) {
            return "";
        }

        normalized = normalized.substring("head/".length()).trim();

        if (parseUuid(normalized) != null) {
            return normalized;
        }

        // Names must be 1 to 16 letters, digits or underscores.
        return normalized.matches("[A-Za-z0-9_]{1,16}")
                ? normalized
                : "";
    }

    private static UUID parseUuid(final String value) {
        try {
            return UUID.fromString(value);
        } catch (final IllegalArgumentException ignored) {
            return null;
        }
    }

    private static Component spriteComponent(final String icon) {
        final String spriteKey = spriteKey(icon);

        if (spriteKey.isBlank()) {
            return null;
        }

        try {
            final Class<?> contents =
                    Class.forName("net.kyori.adventure.text.object.ObjectContents");
            final Method object =
                    Component.class.getMethod("object", contents);

            final int separator = spriteKey.indexOf('|');
            final Object built;

            // An "atlas|sprite" key such as "minecraft:items|minecraft:item/clock_00" uses the
            // two-key overload; a | at the start or end falls to the single-key call, which
            // receives the whole string.
            if (separator > 0 && separator < spriteKey.length() - 1) {
                built = contents.getMethod("sprite", Key.class, Key.class)
                        .invoke(null,
                                Key.key(spriteKey.substring(0, separator).trim()),
                                Key.key(spriteKey.substring(separator + 1).trim()));
            } else {
                built = contents.getMethod("sprite", Key.class)
                        .invoke(null, Key.key(spriteKey));
            }

            return (Component) object.invoke(null, built);
        } catch (final ReflectiveOperationException
                | IllegalArgumentException
                | LinkageError ignored) {
            return null;
        }
    }

    private static String spriteKey(final String icon) {
        // The result is either empty or contains a |, so spriteComponent can name both atlas and
        // sprite.
        String normalized = unwrapToken(DialogValues.orEmpty(icon).trim());

        if (isEmptyIcon(normalized)) {
            return "";
        }

        if (normalized.startsWith("<sprite:") && normalized.endsWith(">")) {
            normalized = normalized.substring("<sprite:".length(), normalized.length() - 1).trim();
        }

        if (normalized.startsWith("sprite:")) {
            normalized = normalized.substring("sprite:".length()).trim();
        }

        // Lowercases everything, unlike token, which keeps the case of head names.
        normalized = normalized.toLowerCase(Locale.ROOT);

        if (isEmptyIcon(normalized)) {
            return "";
        }

        // Example: "minecraft:items:minecraft:item/apple" becomes
        // "minecraft:items|minecraft:item/apple".
        if (normalized.startsWith("minecraft:items:minecraft:")) {
            return "minecraft:items|minecraft:"
                    + normalized.substring("minecraft:items:minecraft:".length());
        }

        final int commaIndex = normalized.indexOf(',');

        // "atlas,sprite" is read as "atlas|sprite" when no | is present and the comma is not the
        // first character.
        if (commaIndex > 0 && !normalized.contains("|")) {
            normalized = normalized.substring(0, commaIndex).trim()
                    + "|"
                    + normalized.substring(commaIndex + 1).trim();
        }

        if (normalized.contains("|")) {
            return normalized;
        }

        // Everything up to the first colon is treated as a namespace and dropped, so
        // "minecraft:clock" gives the asset "clock".
        final int colon = normalized.indexOf(':');
        final String asset = colon >= 0
                ? normalized.substring(colon + 1)
                : normalized;

        final String vanilla = vanillaAssetKey(asset);

        if (!vanilla.isBlank()) {
            return vanilla;
        }

        if (asset.startsWith("item/")) {
            final String itemVanilla = vanillaAssetKey(
                    asset.substring("item/".length())
            );

            // item/ paths that are not in the fixed table use the items atlas with the path as
            // given, so "item/apple" gives "minecraft:items|minecraft:item/apple".
            return itemVanilla.isBlank()
                    ? "minecraft:items|minecraft:" + asset
                    : itemVanilla;
        }

        if (asset.startsWith("block/")) {
            return "minecraft:blocks|minecraft:" + asset;
        }

        if (asset.equals("entity/chest/ender")) {
            return vanillaAssetKey("ender_chest");
        }

        if (asset.equals("entity/shield_base")) {
            return vanillaAssetKey("shield");
        }

        // A bare id is placed in an atlas by defaultAssetKey; any other path containing a slash
        // resolves to nothing.
        if (!asset.contains("/")) {
            final String id = asset.replace('-', '_');
            return defaultAssetKey(id);
        }

        return "";
    }

    private static String defaultAssetKey(final String id) {
        // Example: "oak_planks" and "stone" go to the blocks atlas as block/oak_planks and
        // block/stone, while "diamond_sword" goes to the items atlas as item/diamond_sword.
        if (id.endsWith("_block")
                || id.endsWith("_ore")
                || id.endsWith("_log")
                || id.endsWith("_planks")
                || id.endsWith("_wool")
                || id.endsWith("_concrete")
                || id.endsWith("_terracotta")
                || id.endsWith("_glass")
                || id.endsWith("_leaves")
                || id.endsWith("_bricks")
                || id.endsWith("_stone")
                || id.endsWith("_dirt")
                || id.endsWith("_sand")
                || id.endsWith("_nylium")
                || id.endsWith("_stem")
                || id.endsWith("_hyphae")
                || id.equals("stone")
                || id.equals("dirt")
                || id.equals("sand")
                || id.equals("gravel")
                || id.equals("netherrack")
                || id.equals("obsidian")
                || id.equals("bedrock")
                || id.equals("end_stone")
                || id.equals("deepslate")
                || id.equals("calcite")
                || id.equals("tuff")
                || id.equals("basalt")
                || id.equals("blackstone")
                || id.equals("cobblestone")) {
            return "minecraft:blocks|minecraft:block/" + id;
        }

        return "minecraft:items|minecraft:item/" + id;
    }

    private static String vanillaAssetKey(final String asset) {
        // Fixed mappings checked before the generic rules; unlisted names give "", which callers
        // treat as no match.
        return switch (asset) {
            case "clock" -> "minecraft:items|minecraft:item/clock_00";
            case "compass" -> "minecraft:items|minecraft:item/compass_00";
            case "crossbow" -> "minecraft:items|minecraft:item/crossbow_standby";
            case "gold_block" -> "minecraft:blocks|minecraft:block/gold_block";
            case "grass_block" -> "minecraft:blocks|minecraft:block/grass_block_top";
            case "beacon" -> "minecraft:blocks|minecraft:block/beacon";
            case "sunflower" -> "minecraft:blocks|minecraft:block/sunflower_front";
            case "chest" -> "minecraft:items|minecraft:item/chest_minecart";
            case "ender_chest" -> "minecraft:chests|minecraft:entity/chest/ender";
            case "shield" -> "minecraft:shield_patterns|minecraft:entity/shield_base";
            default -> "";
        };
    }

    private static String unwrapToken(final String value) {
        final Matcher matcher = tokenPattern.matcher(value);

        return matcher.matches()
                ? matcher.group(1)
                : value;
    }

    /**
     * "none" in any case counts as empty, so it turns an icon off just as a blank value does.
     */
    private static boolean isEmptyIcon(final String value) {
        return value == null
                || value.isBlank()
                || value.equalsIgnoreCase("none");
    }
}
