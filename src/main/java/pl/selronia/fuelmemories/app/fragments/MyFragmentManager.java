/*
 * Maps navigation drawer positions to screens. getMenus builds the drawer entries and getFragment
 * builds the fragment for a chosen position, so entry i of the menu array must stay in step with
 * case i of the switch. Each fragment returned carries its position in its arguments under
 * ARG_NUMBER.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.entities.NavigationDrawerItem;

public class MyFragmentManager {
    private static final String ARG_NUMBER = "NUMBER";

    private static int currentIndex = -1;

    public static NavigationDrawerItem[] getMenus(Context context) {
        return new NavigationDrawerItem[]{
                new NavigationDrawerItem(context.getString(R.string.activities), R.drawable.appointment_b),
                new NavigationDrawerItem(context.getString(R.string.vehicles), R.drawable.wheel_b),
                new NavigationDrawerItem(context.getString(R.string.categories), R.drawable.book_b),
                new NavigationDrawerItem(context.getString(R.string.statistics), R.drawable.presentation),
                new NavigationDrawerItem(context.getString(R.string.settings), R.drawable.settings_b),
        };
    }

    /**
     * Records the position in the static currentIndex, then creates a new fragment instance on
     * every call; the switch only knows positions 0 to 4, matching the five menu entries.
     */
    public static Fragment getFragment(int position) {
        currentIndex = position;
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ActivitiesListFragment();
                break;
            case 1:
                fragment = new VehiclesListFragment();
                break;
            case 2:
                fragment = new CategoriesListFragment();
                break;
            case 3:
                fragment = new ChartsStatisticsFragment();
                break;
            case 4:
                fragment = new SettingsFragment();
                break;
        }
        setIndex(fragment, position);
        return fragment;
    }

    /**
     * Replaces the fragment's arguments with a fresh Bundle holding only the index, so it has to
     * run before the fragment is attached.
     */
    private static void setIndex(Fragment fragment, int index) {
        // putting index to fragment
        Bundle args = new Bundle();
        args.putInt(ARG_NUMBER, index);
        fragment.setArguments(args);
    }

}
