/*
 * Converts colour markup into section-sign codes in two passes: hex colours with or without a
 * leading &, then single & codes.
 */
package me.norrerio.foPvPToggle.libs.core.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns #rrggbb, &#rrggbb and &-codes into section-sign colour codes.
 */
public final class ColorText {

    private static final Pattern hexPattern = Pattern.compile("&?#([0-9a-fA-F]{6})");
    /**
     * Only the listed characters after & are converted, so &z or a lone & stays as written.
     */
    private static final Pattern legacyPattern = Pattern.compile("&([0-9a-fk-orxA-FK-ORX])");

    private ColorText() {
    }

    /**
     * Null becomes "". "#3ecf8eOn" becomes "§x§3§e§c§f§8§eOn".
     */
    public static String colorize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        Matcher matcher = hexPattern.matcher(text);
        StringBuilder out = new StringBuilder(text.length() + 16);
        while (matcher.find()) {
            StringBuilder code = new StringBuilder("\u00A7x");
            // Each lowercased hex digit gets its own section sign after §x, so &#FF0000 becomes
            // §x§f§f§0§0§0§0.
            for (char c : matcher.group(1).toLowerCase(Locale.ROOT).toCharArray()) {
                code.append('\u00A7').append(c);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(code.toString()));
        }
        matcher.appendTail(out);
        // For example, "&AGo" becomes "§aGo".
        return legacyPattern.matcher(out).replaceAll(result -> "\u00A7" + result.group(1).toLowerCase(Locale.ROOT));
    }

    public static List<String> colorizeAll(List<String> lines) {
        List<String> result = new ArrayList<>();
        // A null list yields an empty list, and a null line becomes "".
        if (lines != null) {
            for (String line : lines) {
                result.add(colorize(line));
            }
        }
        return result;
    }
}
