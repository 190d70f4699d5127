/*
 * Drives the activities list on the main screen. The Service, Other and Fuel buttons open
 * EditEventActivity, whose save menu item stores an event. The tests then check the list order,
 * archiving by swipe and the vehicle's odometer. They also check the footer following the scroll,
 * filtering by the vehicle spinner, the chooser of user categories, and the toasts shown when no
 * vehicle is active. startActivities must run before click, because click reads the fragment it
 * stores.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.selronia.fuelmemories.app.activities.EditEventActivity;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class EventsTest extends AppTest {

    /**
     * Set by startActivities; null until then.
     */
    private ActivitiesListFragment activities;

    private void startActivities() {
        // The fragment that start() leaves in the main screen's container is the activities list.
        activities = (ActivitiesListFragment) start().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int button) {
        activities.getView().findViewById(button).performClick();
        // Idling after the click lets posted work, such as starting the form or showing a toast,
        // run before the caller asserts.
        idle();
    }

    /**
     * Inserts an active, non-system category with a fresh UUID straight through the DAO. The type
     * value 3 is the one the Other button's tests rely on to find user categories.
     */
    private static Category userCategory(String name) {
        Category category = new Category();
        category.setName(name);
        category.setType(3);
        category.setIsActive(true);
        category.setSystem(false);
        category.setUuid(UUIDUtil.instance().newUUID());
        session().getCategoryDao().insert(category);
        return category;
    }

    /**
     * Fills total, odometer and description, then presses the save menu item and finishes the form
     * screen.
     */
    private void save(Screen<EditEventActivity> form, String total, String odometer, String description) {
        type(form.activity, R.id.editTextTotalValue, total);
        type(form.activity, R.id.editTextOdometer, odometer);
        type(form.activity, R.id.editTextDescription, description);
        shadowOf(form.activity).clickMenuItem(R.id.action_save);
        form.finish();
    }

    @Test
    public void otherEventsListedNewestFirstAndArchived() {
        startActivities();
        click(R.id.ivService);
        Screen<EditEventActivity> workshop = next(EditEventActivity.class);
        // The Service button opens the form for the Car workshop category, whose name appears in
        // the description label.
        assertEquals("Description Car workshop", text(workshop.activity, R.id.descriptionLabel));
        save(workshop, "300", "12000", "oil");

        click(R.id.ivOther);
        // With no user category, Other shows a toast instead of opening a form.
        assertEquals(main.getString(R.string.no_defined_user_categories), ShadowToast.getTextOfLatestToast());
        userCategory("Parking");
        click(R.id.ivOther);
        Screen<EditEventActivity> parking = next(EditEventActivity.class);
        assertEquals("Description Parking", text(parking.activity, R.id.descriptionLabel));
        save(parking, "20", "12500", "city");

        ListView list = activities.getListView();
        // Parking was saved second yet sits at row 0, so the list is newest first.
        assertEquals(2, list.getCount());
        assertEquals("Parking $20.00", rowText(list, 0, R.id.textViewName));
        assertEquals("12500 km", rowText(list, 0, R.id.textViewOdo));
        assertEquals("Car workshop $300.00", rowText(list, 1, R.id.textViewName));
        assertEquals("oil", rowText(list, 1, R.id.textViewDescription));
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);
        // The vehicle's odometer follows the latest event: 12500 after the Parking refuel.
        assertEquals(12500, DistanceUtil.instance().getDistance(vehicle.getOdometers(), 1).getValue(), 0);

        Event newest = (Event) list.getItemAtPosition(0);
        // Swiping removes the row from the list at once. The stored event is only seen as inactive
        // after three seconds of looper time.
        swipe(list, 0);
        assertEquals(1, list.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(session().getEventDao().load(newest.getId()).getIsActive());
        vehicle = session().getVehicleDao().loadAll().get(0);
        // With Parking archived, the vehicle's odometer falls back to the workshop event's 12000.
        assertEquals(12000, DistanceUtil.instance().getDistance(vehicle.getOdometers(), 1).getValue(), 0);

        // Tapping the remaining row opens the form filled from the stored event, with the total
        // shown as currency.
        list.performItemClick(null, 0, ((Event) list.getItemAtPosition(0)).getId());
        Screen<EditEventActivity> edit = next(EditEventActivity.class);
        assertEquals("oil", text(edit.activity, R.id.editTextDescription));
        assertEquals("$300.00", text(edit.activity, R.id.editTextTotalValue));
    }

    @Test
    public void anotherVehicleListsItsOwnEventsAndTheFooterFollowsTheScroll() {
        // A second vehicle named Van gives the spinner two entries. The events below go to the
        // vehicle selected by default.
        Vehicle van = new Vehicle(null, UUIDUtil.instance().newUUID(), true, "Van", "", "", null, null);
        session().getVehicleDao().insert(van);
        startActivities();
        // Twelve events are enough rows for the list to scroll. The odometers 1000 to 1011 rise
        // with each save.
        for (int i = 0; i < 12; i++) {
            click(R.id.ivService);
            save(next(EditEventActivity.class), "10", String.valueOf(1000 + i), "");
        }
        ListView list = activities.getListView();
        assertEquals(12, list.getCount());
        View footer = activities.getView().findViewById(R.id.footer);
        list.setSelection(0);
        idle();
        // Footer translation follows scroll distance: one step down gives step, and six more give
        // 7 * step, past the footer's own height of two steps.
        int step = footer.getHeight() / 2;
        list.scrollListBy(step);
        assertEquals(step, footer.getTranslationY(), 0);
        list.scrollListBy(6 * step);
        assertEquals(7 * step, footer.getTranslationY(), 0);
        list.scrollListBy(-step);
        list.scrollListBy(-step);
        // two steps up bring the footer two steps back from hidden: fully shown
        assertEquals(0, footer.getTranslationY(), 0);

        Spinner vehicles = (Spinner) MenuItemCompat.getActionView(
                shadowOf(main).getOptionsMenu().findItem(R.id.menu_spinner));
        assertEquals("Vehicle", ((Vehicle) vehicles.getSelectedItem()).getName());
        // Selecting Van shows an empty list, so the list holds only the chosen vehicle's events.
        vehicles.setSelection(1);
        idle();
        assertEquals(0, list.getCount());

        // the spinner of a rebuilt menu switches the list too
        main.supportInvalidateOptionsMenu();
        idle();
        // After the menu is rebuilt, the old spinner reference no longer belongs to the menu, so
        // it is looked up again.
        vehicles = (Spinner) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_spinner));
        vehicles.setSelection(0);
        idle();
        // Selecting the first vehicle again brings back its twelve events.
        assertEquals(12, list.getCount());
    }

    @Test
    public void otherButtonOpensTheOnlyUserCategoryOrAChooser() {
        Category parking = userCategory("Parking");
        userCategory("Car wash");
        // The archived category is stored inactive and must not appear in the chooser.
        Category archived = userCategory("Archived");
        archived.setIsActive(false);
        session().getCategoryDao().update(archived);
        startActivities();
        click(R.id.ivOther);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Two active user categories give a chooser of two items. Car wash comes first although it
        // was inserted after Parking.
        assertEquals(2, shadowOf(chooser).getItems().length);
        assertEquals("Car wash", shadowOf(chooser).getItems()[0]);
        shadowOf(chooser).clickOnItem(1);
        // Item 1 is Parking, and its id reaches the form as the CATEGORY_ID extra.
        assertEquals(parking.getId().longValue(),
                next(EditEventActivity.class).activity.getIntent().getLongExtra(EditEventActivity.CATEGORY_ID, 0));
    }

    @Test
    public void withoutAVehicleTheButtonsAskForOne() {
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);
        // Deactivating the only vehicle leaves none to add events to.
        vehicle.setIsActive(false);
        session().getVehicleDao().update(vehicle);
        startActivities();
        for (int button : new int[]{R.id.ivFuel, R.id.ivService, R.id.ivOther}) {
            // Resetting before each click makes the assertion see this button's toast rather than
            // the previous one.
            ShadowToast.reset();
            click(button);
            assertEquals(main.getString(R.string.add_vehicle_before_activity), ShadowToast.getTextOfLatestToast());
        }
        // None of the three buttons started a screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
