/*
 * Reads and writes the app's user preferences in the default SharedPreferences. One instance is
 * created from the first context passed in and reused afterwards. Currency is stored as a
 * language-country code such as "pl-PL" that also serves as the locale for formatting. Fuel
 * amount, distance and consumption units are stored as numeric strings and mapped to codes, enum
 * values and display string resources, while the selected navigation item is kept as an int.
 */
package pl.selronia.fuelmemories.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.statistics.StatisticUnit;

public class SettingsUtil {

    public static final String CURRENCY = "pref_currency";
    public static final String EN_US_LOCALE = "en-US";
    public static final String CURRENT_MAIN_ITEM = "pref_currentMainItem";
    public static final String FUEL_AMOUNT = "pref_fuel_amount";
    public static final String DISTANCE = "pref_distanceUnit";
    public static final String FUEL_CONSUMPTION_UNIT = "pref_fuel_consumption_unit";

    private static SettingsUtil INSTANCE = null;
    private final SharedPreferences sharedPreferences;

    private SettingsUtil(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The preferences object is captured on first use, so contexts passed to later calls are
     * ignored.
     */
    public static SettingsUtil instance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SettingsUtil(PreferenceManager.getDefaultSharedPreferences(context));
        }
        return INSTANCE;
    }

    public Currency getCurrentCurrency() {
        return getCurrencyForCode(getCurrentCurrencyCode());
    }

    /**
     * Falls back to the device locale's code when no currency has been chosen.
     */
    public String getCurrentCurrencyCode() {
        return sharedPreferences.getString(CURRENCY, getDefaultLocaleCode());
    }

    /**
     * Currency.getInstance needs a locale with a supported country, so a language-only code makes
     * it throw IllegalArgumentException.
     */
    public Currency getCurrencyForCode(String appCurrencyCode) {
        return Currency.getInstance(getLocale(appCurrencyCode));
    }

    public String getDefaultLocaleCode() {
        Locale locale = Locale.getDefault();
        // Builds e.g. "pl-PL"; when the default locale has no country the result is "pl-", which
        // getLocale splits into the language alone.
        return locale != null ? new StringBuffer().append(locale.getLanguage()).append("-").append(locale.getCountry()).toString() : EN_US_LOCALE;
    }

    public Locale getLocale(String appCurrencyCode) {
        String[] split = appCurrencyCode.split("-");
        // One part gives a language-only locale, two give language and country, and any other
        // count falls back to the default locale.
        return split.length == 1 ? new Locale(split[0]) : split.length == 2 ? new Locale(split[0], split[1]) : Locale.getDefault();
    }

    public int getFuelAmountUnit() {
        // Stored as a string with default "1" (liters); a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(sharedPreferences.getString(FUEL_AMOUNT, String.valueOf(1)));
    }

    public int getFuelAmountSymbolResource() {
        int symbolResource = R.string.litters;
        // Codes 2 and 3 pick the US and imperial gallon labels; any other code keeps the liters
        // label.
        switch (getFuelAmountUnit()) {
            case 2:
                symbolResource = R.string.us_gallons;
                break;
            case 3:
                symbolResource = R.string.imperial_gallons;
                break;
        }
        return symbolResource;
    }

    /**
     * Maps a locale code to "international symbol - local symbol", e.g. "EUR - €". The device
     * locale comes first, so it keeps its entry; a later locale whose symbol pair is already
     * present is skipped, so of France, Germany and Italy, which share the euro pair, only the
     * first one reached is kept.
     */
    public Map<String, String> getCurrencies() {
        Map<String, String> map = new HashMap<String, String>();
        Locale[] currencies = new Locale[]{Locale.getDefault(), Locale.CANADA, Locale.CANADA_FRENCH, Locale.CHINA, new Locale("pl", "PL"),
                new Locale("ru", "RU"), Locale.FRANCE, Locale.GERMANY, Locale.ITALY, Locale.JAPAN, Locale.KOREA, Locale.UK, Locale.US};
        for (Locale locale : currencies) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
            String currencySymbol = symbols.getInternationalCurrencySymbol() + " - " + symbols.getCurrencySymbol();
            String key = locale.getLanguage() + "-" + locale.getCountry();
            // Locales without a country are keyed by language alone, a form getLocale also
            // accepts.
            if (TextUtils.isEmpty(locale.getCountry())) {
                key = locale.getLanguage();
            }
            if (!map.containsValue(currencySymbol)) {
                map.put(key, currencySymbol);
            }
        }
        return map;
    }

    public int getDistanceUnit() {
        // Default "1" is kilometers; the symbol lookup below treats 2 as miles and any other code
        // as kilometers.
        return Integer.parseInt(sharedPreferences.getString(DISTANCE, String.valueOf(1)));
    }

    public int getDistanceUnitSymbolResource() {
        int symbolResource = R.string.kilometers;
        switch (getDistanceUnit()) {
            case 2:
                symbolResource = R.string.miles;
                break;
        }
        return symbolResource;
    }

    public Locale getCurrentLocale() {
        return getLocale(getCurrentCurrencyCode());
    }

    public int getCurrentSelectedNavigation() {
        return sharedPreferences.getInt(CURRENT_MAIN_ITEM, 0);
    }

    public void setCurrentSelectedNavigation(int selectedNavigation) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CURRENT_MAIN_ITEM, selectedNavigation);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public int getFuelConsumptionUnitSymbolResource() {
        // The MPG label is the default, so MPG_UNIT and any unit without its own case show it.
        int symbolResource = R.string.mpg;
        switch (getFuelConsumptionUnit()) {
            case LITERS_PER_100_KM:
                symbolResource = R.string.litters_per_100km;
                break;
            case MPG_IMPERIAL_UNIT:
                symbolResource = R.string.mpg_imperial;
                break;
            case KM_PER_LITER:
                symbolResource = R.string.km_per_litre;
                break;
        }
        return symbolResource;
    }

    public StatisticUnit getFuelConsumptionUnit() {
        // Stored as the unit's db type in string form; without a saved value MPG_UNIT is used.
        return StatisticUnit.getByDbType(Integer.parseInt(sharedPreferences.getString(FUEL_CONSUMPTION_UNIT, String.valueOf(StatisticUnit.MPG_UNIT.getDbType()))));
    }
}
