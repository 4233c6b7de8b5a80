/*
 * Gives inventory titles a small-caps look. smallCaps lower-cases the input with the root locale
 * and swaps each letter from a to z through a fixed lookup table, leaving other characters as they
 * are. format first colorizes the title and then passes each remaining character through
 * smallCaps. Each colour-code marker and the character after it are copied unchanged, so the codes
 * keep working.
 */
package me.norrerio.foPvPToggle.libs.core.gui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foPvPToggle.libs.core.text.ColorText;

public final class GuiTitles {

    /**
     * Built once when the class loads and only read afterwards.
     */
    private static final Map<Character, Character> SMALL_CAPS_MAP = createMap();

    private GuiTitles() {
    }

    public static String smallCaps(String input) {
        // Null and empty input both give an empty string, never null.
        if (input == null || input.isEmpty()) {
            return "";
        }
        // Locale.ROOT keeps lower-casing independent of the server's default locale, so an
        // upper-case 'I' becomes 'i' and is found in the table.
        String lower = input.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Characters without a mapping, such as digits, spaces or accented letters, pass
            // through as they are.
            out.append(SMALL_CAPS_MAP.getOrDefault(c, c));
        }
        return out.toString();
    }

    /**
     * Inventory title: colour codes are applied first and kept as they are, every other letter
     * becomes small caps, so format("World Selection") equals WorldSelectionEntries.DEFAULT_TITLE.
     */
    public static String format(String title) {
        String colored = ColorText.colorize(title);
        StringBuilder out = new StringBuilder(colored.length());
        for (int i = 0; i < colored.length(); i++) {
            char c = colored.charAt(i);
            // The bounds check sends a marker at the very end, which has no code character after
            // it, to the else branch, where smallCaps leaves it unchanged.
            if (c == '\u00A7' && i + 1 < colored.length()) {
                // The pre-increment consumes the code character, so a marker followed by 'a' stays
                // a colour code instead of the 'a' being replaced.
                out.append(c).append(colored.charAt(++i));
            } else {
                out.append(smallCaps(String.valueOf(c)));
            }
        }
        return out.toString();
    }

    private static Map<Character, Character> createMap() {
        Map<Character, Character> map = new HashMap<>();
        map.put('a', '\u1D00');
        map.put('b', '\u0299');
        map.put('c', '\u1D04');
        map.put('d', '\u1D05');
        map.put('e', '\u1D07');
        map.put('f', '\uA730');
        map.put('g', '\u0262');
        map.put('h', '\u029C');
        map.put('i', '\u026A');
        map.put('j', '\u1D0A');
        map.put('k', '\u1D0B');
        map.put('l', '\u029F');
        map.put('m', '\u1D0D');
        map.put('n', '\u0274');
        map.put('o', '\u1D0F');
        map.put('p', '\u1D18');
        map.put('q', '\u01EB');
        map.put('r', '\u0280');
        map.put('s', '\uA731');
        map.put('t', '\u1D1B');
        map.put('u', '\u1D1C');
        map.put('v', '\u1D20');
        map.put('w', '\u1D21');
        // The only letter that maps to itself.
        map.put('x', 'x');
        map.put('y', '\u028F');
        map.put('z', '\u1D22');
        return map;
    }
}
