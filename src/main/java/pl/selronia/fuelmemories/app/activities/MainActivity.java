/*
 * Shows the app's sections: the drawer lists the menus from MyFragmentManager, and picking a row
 * puts that section's fragment in the container. selectItem swaps the fragment and saves the
 * position in SettingsUtil, so a fresh start reopens the same section. Any closing of the drawer
 * calls onNavigationHide, which passes the event to AdActionsListener. The drawer toggle must be
 * synced in onPostCreate and given configuration changes and menu presses, or the home icon and
 * the drawer go out of step.
 */
package pl.selronia.fuelmemories.app.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.admob.AdActionsListener;
import pl.selronia.fuelmemories.app.drawer.NavigationDrawerHidingCallbacks;
import pl.selronia.fuelmemories.app.entities.NavigationDrawerItem;
import pl.selronia.fuelmemories.app.fragments.MyFragmentManager;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

/**
 * Main screen: the navigation drawer lists the sections and the chosen one fills the container.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerHidingCallbacks {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Ties the drawer to the action bar's home button; it is created in onCreate and used by the
     * later lifecycle callbacks.
     */
    private ActionBarDrawerToggle drawerToggle;
    private SettingsUtil settingsUtil;
    private AdActionsListener adActionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settingsUtil = SettingsUtil.instance(this);
        adActionsListener = new AdActionsListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer);
        // simple_list_item_1 inflates a single TextView, so getView can cast it and show the title
        // instead of the item's toString().
        drawerList.setAdapter(new ArrayAdapter<NavigationDrawerItem>(this, android.R.layout.simple_list_item_1,
                MyFragmentManager.getMenus(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                // The icon goes on the left; 0 for the other three sides means no drawable there.
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIconResource(), 0, 0, 0);
                return view;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                // Closing here also reaches onDrawerClosed below, so each pick counts as one
                // navigation action.
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // The same string serves as both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Runs on every close, whether the user picked a section or just dismissed the
                // drawer.
                onNavigationHide();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only on a first start; after recreation the fragment manager restores the container, and
        // a second replace would swap in a new instance.
        if (savedInstanceState == null) {
            selectItem(settingsUtil.getCurrentSelectedNavigation());
        }
    }

    private void selectItem(int position) {
        // replace drops whatever fragment the container held; commit only schedules the change, so
        // it applies on a later pass of the main looper.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyFragmentManager.getFragment(position))
                .commit();
        settingsUtil.setCurrentSelectedNavigation(position);
        drawerList.setItemChecked(position, true);
    }

    @Override
    public void onNavigationHide() {
        adActionsListener.saveActionAndTryDisplayAd();
        adActionsListener.tryDisplayRateApp();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer has restored its open or closed state, so the indicator matches
        // it.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle uses the home press to open or close the drawer; any other item falls through
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
