/*
 * Converts between doubles and plain locale numbers whose decimal separator is always written as
 * '.', so format() output can go back through parse(). Each call builds its own NumberFormat and
 * DecimalFormatSymbols for the given locale, and the lazily created singleton is the only state
 * kept between calls.
 */
package pl.selronia.fuelmemories.app.utils.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import pl.selronia.fuelmemories.app.utils.NumberParser;

public class AppNumberParser implements NumberParser {

    private static AppNumberParser INSTANCE;


    private AppNumberParser() {

    }

    /**
     * Creates the single instance on the first call and returns that same object afterward.
     */
    public static AppNumberParser instance() {
        if (INSTANCE == null) {
            INSTANCE = new AppNumberParser();
        }

        return INSTANCE;
    }

    @Override
    public double parse(String parsedText, Locale locale) {
        NumberFormat decimalFormat = DecimalFormat.getNumberInstance(locale);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);

        // Removes every space, no-break space and grouping separator, so "1 234" reads as 1234.
        // '.' maps to the locale's decimal separator first so format() output is accepted, even
        // where '.' is the grouping separator.
        parsedText = parsedText.replace(" ", "")
                .replace(".", String.valueOf(dfs.getDecimalSeparator()))
                .replace(String.valueOf(dfs.getGroupingSeparator()), "")
                .replace(String.valueOf('\u00a0'), "");

        // Stays 0 when parsing fails, such as for empty text. Text with trailing junk like "12abc"
        // still yields 12, because parsing stops at the first unusable character.
        double value = 0;

        try {
            value = decimalFormat.parse(parsedText).doubleValue();
        } catch (ParseException ignored) {
            // unparsable input yields 0
        }

        return value;
    }

    @Override
    public String format(double value, Locale locale) {
        NumberFormat currencyInstance = DecimalFormat.getNumberInstance(locale);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
        currencyInstance.setGroupingUsed(false);
        // At most two fraction digits, rounded half-even, so 1234.567 in a comma-decimal locale
        // gives "1234,57" and then "1234.57".
        currencyInstance.setMaximumFractionDigits(2);

        return currencyInstance.format(value).replace(String.valueOf(dfs.getDecimalSeparator()), ".");
    }
}
