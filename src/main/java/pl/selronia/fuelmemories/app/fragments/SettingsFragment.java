/*
 * Shows the preference screen loaded from R.xml.preferences and keeps the summaries of its list
 * preferences describing the current unit and currency settings. onCreate fills the currency
 * list's choices from SettingsUtil, writes every summary once, then registers a listener that
 * rewrites the summary of whichever key changes. The listener lives from onCreate until onDestroy
 * unregisters it. Summaries read the values back through SettingsUtil rather than from the
 * preference itself.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import java.util.Map;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

/**
 * Fragment przedstawiający Activity ze zmianianymi ustawieniami
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener;
    private SettingsUtil settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = SettingsUtil.instance(getActivity());
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Set up a listener whenever a key changes
        mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // findPreference returns null for a key not on this screen; initSummary then does
                // nothing, since null is not a ListPreference.
                initSummary(findPreference(key));
            }
        };

        // zaincjowanie wartosci w ekranie preferencji
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            // Only the screen's direct children are visited; each gets its summary and, for
            // currency, its list of choices.
            Preference preference = getPreferenceScreen().getPreference(i);
            initSummary(preference);
            initValues(preference);
        }

        // zarejstrowanie listenera do OnSharedPreferenceChanged
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(mListener);
    }

    /**
     * Fills the currency list from SettingsUtil.getCurrencies: map keys become the stored entry
     * values and map values the shown labels. Both arrays come from the same map, so key i and
     * label i stay paired.
     */
    private void initValues(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            switch (listPref.getKey()) {
                case SettingsUtil.CURRENCY:
                    Map<String, String> currencies = settings.getCurrencies();
                    CharSequence[] keys = currencies.keySet().toArray(new CharSequence[]{});
                    CharSequence[] values = currencies.values().toArray(new CharSequence[]{});
                    listPref.setEntries(values);
                    listPref.setEntryValues(keys);
                    break;
            }
        }
    }

    /**
     * Builds the summary from SettingsUtil's current setting for the key. For example, for
     * DISTANCE the unit symbol string is put into R.string.distance_summary. Other keys are left
     * unchanged.
     */
    private void initSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            String unitString;
            String summary;
            switch (listPref.getKey()) {
                case SettingsUtil.DISTANCE:
                    unitString = getString(settings.getDistanceUnitSymbolResource());
                    summary = getString(R.string.distance_summary, unitString);
                    listPref.setSummary(summary);
                    break;
                case SettingsUtil.CURRENCY:
                    Map<String, String> currencies = settings.getCurrencies();
                    String currencyKey = settings.getCurrentCurrencyCode();
                    // Shows the label the currency map holds for the current currency code.
                    summary = getString(R.string.youre_paying_in, currencies.get(currencyKey));
                    listPref.setSummary(summary);
                    break;
                case SettingsUtil.FUEL_AMOUNT:
                    unitString = getString(settings.getFuelAmountSymbolResource());
                    summary = getString(R.string.youre_refuelling_in, unitString);
                    listPref.setSummary(summary);
                    break;
                case SettingsUtil.FUEL_CONSUMPTION_UNIT:
                    unitString = getString(settings.getFuelConsumptionUnitSymbolResource());
                    summary = getString(R.string.your_cars_consumpts_fuel_in, unitString);
                    listPref.setSummary(summary);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        if (mListener != null)
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mListener);

        super.onDestroy();
    }

}
