/*
 * Moves between the main screen's five drawer sections and checks when ads and the rate prompt
 * appear. AppActionsKeeper counts the actions and the ActionAlgorithm instances from
 * AdAlgorithmFactory decide from those counts. Every drawer pick counts as one action, as the
 * day's count of six after six picks shows. The last test checks per-day and per-period counting
 * directly on the keeper.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.selronia.fuelmemories.app.activities.EditVehicleActivity;
import pl.selronia.fuelmemories.app.activities.MainActivity;
import pl.selronia.fuelmemories.app.admob.ActionAlgorithm;
import pl.selronia.fuelmemories.app.admob.AdAlgorithmFactory;
import pl.selronia.fuelmemories.app.admob.AppActionsKeeper;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;
import pl.selronia.fuelmemories.app.fragments.CategoriesListFragment;
import pl.selronia.fuelmemories.app.fragments.ChartsStatisticsFragment;
import pl.selronia.fuelmemories.app.fragments.SettingsFragment;
import pl.selronia.fuelmemories.app.fragments.VehiclesListFragment;
import pl.selronia.fuelmemories.app.utils.DateUtil;

public class NavigationTest extends AppTest {

    /**
     * Milliseconds in a day: 86,400,000, which fits in an int before widening.
     */
    private static final long DAY = 24 * 3600 * 1000;

    /**
     * Opens the drawer and picks an entry, which closes it.
     */
    private void pick(int position) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation leaves only the close to drive frame by frame.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        ListView entries = (ListView) main.findViewById(R.id.drawer);
        // The position doubles as the item id.
        entries.performItemClick(null, position, position);
        // the host draws frames, and each one moves the closing drawer on
        for (int frame = 0; frame < 100 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the drawer's closing scroll by one frame.
            drawer.computeScroll();
        }
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * The Crouton in the container that asks for a rating, or null.
     */
    private View rateCrouton() {
        // Searches each direct child of the container for a descendant showing the rate_app text
        // and returns that child, which the test then clicks.
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            container.getChildAt(i).findViewsWithText(found, main.getString(R.string.rate_app), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void drawerEntriesAdsAndTheRatePrompt() {
        Context context = RuntimeEnvironment.getApplication();
        AppActionsKeeper keeper = new AppActionsKeeper(context);
        // Twelve actions dated yesterday raise the total count without touching today's. The
        // seventh pick today is then the 19th action overall, when the rate prompt appears.
        for (int i = 0; i < 12; i++) {
            keeper.actionTaken(new Date(System.currentTimeMillis() - DAY));
        }
        start();
        Class<?>[] sections = {ActivitiesListFragment.class, VehiclesListFragment.class, CategoriesListFragment.class,
                ChartsStatisticsFragment.class, SettingsFragment.class};
        // The ad-failure toast marks an ad attempt. It comes at the day's 1st and 6th actions and
        // at no other pick in between.
        String[] toasts = {"onAdFailedToLoad (3)", null, null, null, null, "onAdFailedToLoad (3)"};
        for (int action = 0; action < 6; action++) {
            ShadowToast.reset();
            // (action + 1) % 5 visits positions 1, 2, 3, 4, 0, 1, so every section is opened and
            // the last pick wraps back to vehicles.
            pick((action + 1) % 5);
            assertTrue(sections[(action + 1) % 5].isInstance(
                    main.getSupportFragmentManager().findFragmentById(R.id.container)));
            assertEquals(toasts[action], ShadowToast.getTextOfLatestToast());
            assertNull(rateCrouton());
        }
        // Only the six picks fall today. Yesterday's twelve are not counted.
        assertEquals(6, keeper.getActionsCountInDay(new Date()));
        pick(2);
        View crouton = rateCrouton();
        crouton.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Clicking the prompt opens the store page from R.string.store_url.
        assertEquals(Uri.parse(main.getString(R.string.store_url)), store.getData());

        // A fresh MainActivity opens the section picked last, categories at position 2.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoriesListFragment);

        pick(1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The vehicle form opened from the vehicles section hides its ad view.
        assertEquals(View.GONE, next(EditVehicleActivity.class).activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adsComeAtTheDaysFirstAndEverySixthActionTheRatePromptAtEveryNineteenth() {
        Context context = RuntimeEnvironment.getApplication();
        AppActionsKeeper keeper = new AppActionsKeeper(context);
        ActionAlgorithm ads = AdAlgorithmFactory.getAlgorithmInstance(context, AdAlgorithmFactory.TYPE_AD_ALGORITHM);
        ActionAlgorithm rate = AdAlgorithmFactory.getAlgorithmInstance(context, AdAlgorithmFactory.TYPE_RATE_ALGORITHM);
        List<Integer> adsAt = new ArrayList<>();
        List<Integer> rateAt = new ArrayList<>();
        // 38 actions, all today. Ads come at the first action and at every multiple of 6. The rate
        // prompt comes at multiples of 19: 19 and 38.
        for (int count = 1; count <= 38; count++) {
            keeper.actionTaken(new Date());
            if (ads.shouldActionBeTakenNow()) {
                adsAt.add(count);
            }
            if (rate.shouldActionBeTakenNow()) {
                rateAt.add(count);
            }
        }
        assertEquals(Arrays.asList(1, 6, 12, 18, 24, 30, 36), adsAt);
        assertEquals(Arrays.asList(19, 38), rateAt);
    }

    @Test
    public void actionsAreCountedPerDay() {
        AppActionsKeeper keeper = new AppActionsKeeper(RuntimeEnvironment.getApplication());
        Date today = new Date();
        Date yesterday = new Date(today.getTime() - DAY);
        // Three actions are at exactly yesterday, and two today: one at midnight after trimming
        // and one now.
        for (Date day : new Date[]{yesterday, yesterday, yesterday, DateUtil.instance().trim(today), today}) {
            keeper.actionTaken(day);
        }
        // The midnight action counts toward today, giving 2.
        assertEquals(2, keeper.getActionsCountInDay(today));
        assertEquals(3, keeper.getActionsCountInDay(yesterday));
        // A null start and end count every stored action.
        assertEquals(5, keeper.getActionsCountInPeriod(null, null));
        assertEquals(3, keeper.getActionsCountInPeriod(new Date(today.getTime() - 2 * DAY), yesterday));
        // Both ends count: yesterday's actions sit exactly on the start and today's last action on
        // the end, giving 5.
        assertEquals(5, keeper.getActionsCountInPeriod(yesterday, today));
    }
}
