/*
 * Checks the settings screen and SettingsUtil against stored preferences. The first test seeds two
 * odometer readings, picks new units through each preference's dialog, then checks the summaries,
 * the stored value and the mileage shown in the vehicles list. The other two tests call
 * SettingsUtil directly: one parses locale codes and matches currency labels to codes, the other
 * writes unit numbers into the default shared preferences and reads back symbol resources.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.Map;

import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.fragments.SettingsFragment;
import pl.selronia.fuelmemories.app.fragments.VehiclesListFragment;
import pl.selronia.fuelmemories.app.statistics.StatisticUnit;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

public class SettingsTest extends AppTest {

    /**
     * Returns the summary text of the preference under key; a missing preference or summary ends
     * in a NullPointerException rather than a failed assertion.
     */
    private static String summary(SettingsFragment settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }

    /**
     * Clicks row position of the settings list to open that preference's choice dialog, then
     * clicks item entry, counted from zero, in the newest alert dialog; idle() runs after each
     * click so the dialog can be found and the choice is applied before summaries are read.
     */
    private static void choose(SettingsFragment settings, int position, int entry) {
        ListView list = (ListView) settings.getView();
        list.performItemClick(null, position, position);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    @Test
    public void unitsAndCurrencyAreChosenAndUsed() {
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);
        for (Distance odometer : new Distance[]{EntitiesFactory.instance().newOdometer(1, 10000),
                EntitiesFactory.instance().newOdometer(2, 6214)}) {
            odometer.setVehicleId(vehicle.getId());
            session().getDistanceDao().insert(odometer);
        }
        start();
        SettingsFragment settings = (SettingsFragment) openSection(4);
        // The choices below show rows 1 to 3 are distance, fuel amount and consumption.
        assertEquals(4, ((ListView) settings.getView()).getCount());
        assertEquals("You pay in USD - $", summary(settings, "pref_currency"));
        assertEquals("Distances in km", summary(settings, "pref_distanceUnit"));
        assertEquals("You refuel in l", summary(settings, "pref_fuel_amount"));
        assertEquals("Consumption in mpg", summary(settings, "pref_fuel_consumption_unit"));
        ListPreference currency = (ListPreference) settings.findPreference("pref_currency");
        assertEquals(SettingsUtil.instance(main).getCurrencies().size(), currency.getEntries().length);

        // Row 1 item 1 gives miles, row 2 item 2 imperial gallons, row 3 item 2 l/100km; currency
        // stays USD.
        choose(settings, 1, 1);
        choose(settings, 2, 2);
        choose(settings, 3, 2);
        assertEquals("Distances in mi", summary(settings, "pref_distanceUnit"));
        assertEquals("You refuel in gal imp", summary(settings, "pref_fuel_amount"));
        assertEquals("Consumption in l/100km", summary(settings, "pref_fuel_consumption_unit"));
        // The stored value is not the item index: item 1 of the distance list is kept as the
        // string "2".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_distanceUnit", null));

        VehiclesListFragment vehicles = (VehiclesListFragment) openSection(1);
        // The list now labels mileage in mi, the chosen unit, with thousands split by a space.
        assertEquals("Mileage: 6 214 mi", ((TextView) vehicles.getListView().getChildAt(0)
                .findViewById(R.id.textViewVehicleStats)).getText().toString());
    }

    @Test
    public void localeCodesOfOneOrTwoParts() {
        SettingsUtil settings = SettingsUtil.instance(RuntimeEnvironment.getApplication());
        assertEquals(new Locale("pl"), settings.getLocale("pl"));
        assertEquals(new Locale("pl", "PL"), settings.getLocale("pl-PL"));
        // A code of three parts falls back to the default locale.
        assertEquals(Locale.getDefault(), settings.getLocale("a-b-c"));
        Map<String, String> currencies = settings.getCurrencies();
        assertEquals("PLN - zł", currencies.get("pl-PL"));
        assertEquals("RUB - ₽", currencies.get("ru-RU"));
        for (String code : currencies.keySet()) {
            // Each label starts with the ISO 4217 code of the currency returned for that locale
            // code, e.g. "pl-PL" gives "PLN - zł", whose first three letters are PLN; the code is
            // the failure message.
            assertEquals(code, currencies.get(code).substring(0, 3), settings.getCurrencyForCode(code).getCurrencyCode());
        }
    }

    @Test
    public void unitSymbolsFollowTheStoredUnitsAndConsumptionDefaultsToMpg() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsUtil settings = SettingsUtil.instance(context);
        assertEquals(StatisticUnit.MPG_UNIT, settings.getFuelConsumptionUnit());
        assertEquals(R.string.mpg, settings.getFuelConsumptionUnitSymbolResource());
        int[] distance = {R.string.kilometers, R.string.miles};
        int[] amount = {R.string.litters, R.string.us_gallons, R.string.imperial_gallons};
        int[] consumption = {R.string.mpg, R.string.mpg_imperial, R.string.litters_per_100km, R.string.km_per_litre};
        // Writes all three preferences in one commit: distance caps at 2, amount at 3, consumption
        // runs 1 to 4, so unit 4 stores "2", "3" and "4" and expects miles, imperial gallons and
        // km per litre. Each array is indexed by the stored number minus one.
        for (int unit = 1; unit <= 4; unit++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(SettingsUtil.DISTANCE, String.valueOf(Math.min(unit, 2)))
                    .putString(SettingsUtil.FUEL_AMOUNT, String.valueOf(Math.min(unit, 3)))
                    .putString(SettingsUtil.FUEL_CONSUMPTION_UNIT, String.valueOf(unit)).commit();
            assertEquals(distance[Math.min(unit, 2) - 1], settings.getDistanceUnitSymbolResource());
            assertEquals(amount[Math.min(unit, 3) - 1], settings.getFuelAmountSymbolResource());
            assertEquals(consumption[unit - 1], settings.getFuelConsumptionUnitSymbolResource());
            assertEquals(unit, settings.getFuelConsumptionUnit().getDbType());
        }
    }
}
