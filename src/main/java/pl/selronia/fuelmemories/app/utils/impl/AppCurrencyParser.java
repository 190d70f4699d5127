package pl.selronia.fuelmemories.app.utils.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import pl.selronia.fuelmemories.app.utils.NumberParser;

public class AppCurrencyParser implements NumberParser {

    private static AppCurrencyParser INSTANCE;


    private AppCurrencyParser() {

    }

    public static AppCurrencyParser instance() {
        if (INSTANCE == null) {
            INSTANCE = new AppCurrencyParser();
        }

        return INSTANCE;
    }

    @Override
    public double parse(String parsedText, Locale locale) {
        NumberFormat decimalFormat = DecimalFormat.getNumberInstance(locale);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
        String symbol = dfs.getCurrencySymbol();

        // Strips the currency symbol and grouping separator, and maps '.' to the locale's decimal
        // separator first so text from format() parses back, even where '.' is the grouping
        // separator. A no-break space becomes a space, and only the ends are trimmed.
        parsedText = parsedText.replace(symbol, "")
                .replace(".", String.valueOf(dfs.getDecimalSeparator()))
                .replace(String.valueOf(dfs.getGroupingSeparator()), "")
                .replace(String.valueOf('\u00a0'), " ")
                .trim();

        double value = 0;

        // Unparsable text returns 0. Text after a leading number is ignored.
        try {
            value = decimalFormat.parse(parsedText).doubleValue();
        } catch (ParseException ignored) {
            // unparsable input yields 0
        }

        return value;
    }

    @Override
    public String format(double value, Locale locale) {
        NumberFormat currencyInstance = DecimalFormat.getCurrencyInstance(locale);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
        currencyInstance.setGroupingUsed(false);
        currencyInstance.setMaximumFractionDigits(2);

        // Output has no grouping, at most two fraction digits, and always '.' as the decimal
        // separator.
        return currencyInstance.format(value).replace(String.valueOf(dfs.getDecimalSeparator()), ".");
    }
}
