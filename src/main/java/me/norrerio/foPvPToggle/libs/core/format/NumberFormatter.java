package me.norrerio.foPvPToggle.libs.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number text for display and for machines. Null counts as zero.
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    /**
     * Grouped thousands and at most two decimals, rounded half up: 1234.567 gives "1,234.57" and
     * 2.50 gives "2.5". Symbols are fixed, so the server locale does not change the text.
     */
    public static String formatDecimal(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value == null ? BigDecimal.ZERO : value);
    }

    /**
     * Full precision without grouping, exponent or trailing zeros: 1E+3 gives "1000" and 2.50
     * gives "2.5".
     */
    public static String toPlainString(BigDecimal value) {
        return (value == null ? BigDecimal.ZERO : value).stripTrailingZeros().toPlainString();
    }
}
