package me.norrerio.foPvPToggle.libs.core.format;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

/**
 * Reads amounts typed by players or written in config.
 */
public final class AmountParser {
    private AmountParser() {
    }

    /**
     * Surrounding spaces and the grouping commas formatDecimal writes are ignored, so "1,234.5"
     * gives 1234.5. Null, blank or anything else that is not a decimal number gives empty.
     */
    public static Optional<BigDecimal> parseAmount(String input) {
        String text = Objects.toString(input, "").trim().replace(",", "");
        if (text.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(new BigDecimal(text));
        } catch (NumberFormatException exception) {
            return Optional.empty();
        }
    }
}
