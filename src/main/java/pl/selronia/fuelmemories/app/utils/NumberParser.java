/*
 * Contract for parsing and formatting numbers according to a given locale.
 */
package pl.selronia.fuelmemories.app.utils;

import java.util.Locale;

public interface NumberParser {
    double parse(String input, Locale locale);

    String format(double amount, Locale locale);
}
