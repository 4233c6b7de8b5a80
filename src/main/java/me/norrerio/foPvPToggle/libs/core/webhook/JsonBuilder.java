/*
 * Static helpers that append "key":value members to a StringBuilder that holds a JSON object or
 * array being built. Callers write the opening and closing brackets themselves. appendSeparator
 * adds a comma before each member unless the builder is empty or ends in an opening brace, an
 * opening bracket or a comma. Keys and string values pass through escape, while appendRawJson
 * inserts its value as written.
 */
package me.norrerio.foPvPToggle.libs.core.webhook;

import java.util.Objects;

final class JsonBuilder {

    private JsonBuilder() {
    }

    static void appendString(StringBuilder json, String key, String value) {
        var safeValue = Objects.toString(value, "");
        // A null or blank value leaves the key out entirely rather than writing an empty string.
        if (safeValue.isBlank()) {
            return;
        }

        appendSeparator(json);
        json.append('"')
                .append(escape(key))
                .append("\":")
                .append('"')
                .append(escape(safeValue))
                .append('"');
    }

    /**
     * Numbers and booleans are always written, with no skip rule.
     */
    static void appendInt(StringBuilder json, String key, int value) {
        appendSeparator(json);
        json.append('"')
                .append(escape(key))
                .append("\":")
                .append(value);
    }

    static void appendBoolean(StringBuilder json, String key, boolean value) {
        appendSeparator(json);
        json.append('"')
                .append(escape(key))
                .append("\":")
                .append(value);
    }

    // Appends rawJson unquoted and unescaped, as an already serialized JSON value.
    static void appendRawJson(StringBuilder json, String key, String rawJson) {
        if (rawJson == null || rawJson.isBlank()) {
            return;
        }

        appendSeparator(json);
        json.append('"')
                .append(escape(key))
                .append("\":")
                .append(rawJson);
    }

    /**
     * For example, "{" gets no comma, while {"a":1 gets one before the next key. An empty builder
     * gets nothing, so a member written first has no comma before it.
     */
    static void appendSeparator(StringBuilder json) {
        var length = json.length();
        if (length == 0) {
            return;
        }

        var last = json.charAt(length - 1);
        if (last != '{' && last != '[' && last != ',') {
            json.append(',');
        }
    }

    static String escape(String value) {
        var input = Objects.toString(value, "");
        var escaped = new StringBuilder(input.length() + 16);
        for (int i = 0; i < input.length(); i++) {
            char current = input.charAt(i);
            switch (current) {
                case '"' -> escaped.append("\\\"");
                case '\\' -> escaped.append("\\\\");
                case '\n' -> escaped.append("\\n");
                case '\r' -> escaped.append("\\r");
                case '\t' -> escaped.append("\\t");
                default -> {
                    if (current < 0x20) {
                        escaped.append(String.format("\\u%04x", (int) current));
                    } else {
                        escaped.append(current);
                    }
                }
            }
        }
        return escaped.toString();
    }
}
