/*
 * Drives the vehicles list and the vehicle editor through add, edit, swipe-to-archive with undo,
 * rejected or cancelled edits, and list ordering. openVehicles() starts the app on the vehicles
 * section, and addVehicle() opens the editor and fills its three text fields, leaving the caller
 * to save, cancel or leave. Checks read both the list rows and the database.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import java.time.Duration;

import pl.selronia.fuelmemories.app.activities.EditVehicleActivity;
import pl.selronia.fuelmemories.app.activities.MainActivity;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.fragments.VehiclesListFragment;

public class VehiclesTest extends AppTest {

    private VehiclesListFragment openVehicles() {
        start();
        return (VehiclesListFragment) openSection(1);
    }

    /**
     * Clicks the add item on the main activity's menu and takes the editor it starts; nothing is
     * saved here.
     */
    private Screen<EditVehicleActivity> addVehicle(String name, String plate, String description) {
        shadowOf(main).clickMenuItem(R.id.action_add);
        Screen<EditVehicleActivity> edit = next(EditVehicleActivity.class);
        ((EditText) edit.activity.findViewById(R.id.editTextVehicleName)).setText(name);
        ((EditText) edit.activity.findViewById(R.id.editTextLicensePlate)).setText(plate);
        ((EditText) edit.activity.findViewById(R.id.editTextDescription)).setText(description);
        return edit;
    }

    @Test
    public void listAddEditAndArchive() {
        Vehicle seeded = session().getVehicleDao().loadAll().get(0);
        Distance odometer = EntitiesFactory.instance().newOdometer(1, 1234567);
        odometer.setVehicleId(seeded.getId());
        session().getDistanceDao().insert(odometer);
        VehiclesListFragment vehicles = openVehicles();
        ListView list = vehicles.getListView();
        assertEquals(1, list.getCount());
        // The reading 1234567 is shown with thousands split by spaces and the km unit.
        assertEquals("Mileage: 1 234 567 km", rowText(list, 0, R.id.textViewVehicleStats));

        Screen<EditVehicleActivity> add = addVehicle("Astra", "WA 123", "blue");
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        add.finish();
        assertEquals(2, list.getCount());
        assertEquals("Astra", rowText(list, 1, R.id.textViewVehicleName));
        // Plate and description are joined by a space; the stats line stays hidden while the new
        // vehicle has no odometer reading.
        assertEquals("WA 123 blue", rowText(list, 1, R.id.textViewVehicleDesc));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textViewVehicleStats).getVisibility());
        Vehicle astra = session().getVehicleDao().loadAll().get(1);
        assertTrue(astra.getIsActive());
        // A UUID in its usual text form, 32 hex digits and 4 hyphens, is 36 characters.
        assertEquals(36, astra.getUuid().length());
        Distance astraOdometer = EntitiesFactory.instance().newOdometer(1, 123456);
        astraOdometer.setVehicleId(astra.getId());
        session().getDistanceDao().insert(astraOdometer);

        // Clicking the row opens the editor on that vehicle with its stored name filled in.
        list.performItemClick(list.getChildAt(1), 1, astra.getId());
        Screen<EditVehicleActivity> edit = next(EditVehicleActivity.class);
        EditText name = (EditText) edit.activity.findViewById(R.id.editTextVehicleName);
        assertEquals("Astra", name.getText().toString());
        name.setText("Corsa");
        // Leaving by Back saves the rename into the same row: the count stays 2 and the list shows
        // Corsa with the odometer inserted since.
        edit.activity.onBackPressed();
        edit.finish();
        assertEquals(2, session().getVehicleDao().count());
        assertEquals("Corsa", rowText(list, 1, R.id.textViewVehicleName));
        assertEquals("Mileage: 123 456 km", rowText(list, 1, R.id.textViewVehicleStats));

        // A swipe removes the row at once but leaves the vehicle active while the undo popup
        // shows; the popup's second child undoes it.
        swipe(list, 1);
        assertEquals(1, list.getCount());
        PopupWindow undo = latestPopup();
        assertTrue(undo.isShowing());
        ((ViewGroup) undo.getContentView()).getChildAt(1).performClick();
        assertEquals(2, list.getCount());
        assertTrue(session().getVehicleDao().load(astra.getId()).getIsActive());

        swipe(list, 1);
        // Six seconds pass without undo, the popup closes and the vehicle is archived rather than
        // deleted; the list hides it once onResume reloads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(undo.isShowing());
        Vehicle archived = session().getVehicleDao().load(astra.getId());
        assertNotNull(archived);
        assertFalse(archived.getIsActive());
        vehicles.onResume();
        idle();
        assertEquals(1, list.getCount());
    }


    @Test
    public void anEmptyNameCancelAndUpStoreNothing() {
        openVehicles();
        Screen<EditVehicleActivity> add = addVehicle("", "WA 1", "no name");
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        // A save with an empty name keeps the editor open; Back with an empty name, Cancel and Up
        // then store nothing, leaving only the seeded vehicle.
        assertFalse(add.activity.isFinishing());
        add.finish();
        add = addVehicle("", "WA 2", "no name");
        add.activity.onBackPressed();
        add.finish();
        add = addVehicle("Astra", "WA 3", "cancelled");
        shadowOf(add.activity).clickMenuItem(R.id.action_cancel);
        add.finish();
        add = addVehicle("Astra", "WA 4", "left by Up");
        shadowOf(add.activity).clickMenuItem(android.R.id.home);
        // Up leads to MainActivity as the declared parent.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(add.activity));
        assertEquals(1, session().getVehicleDao().count());
    }

    @Test
    public void bookmarkedVehiclesComeFirstThenByName() {
        VehiclesListFragment vehicles = openVehicles();
        for (String name : new String[]{"Zafira", "Astra"}) {
            Screen<EditVehicleActivity> add = addVehicle(name, "", "");
            shadowOf(add.activity).clickMenuItem(R.id.action_save);
            add.finish();
        }
        Screen<EditVehicleActivity> add = addVehicle("Vectra", "", "");
        shadowOf(add.activity).clickMenuItem(R.id.action_bookmark);
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        add.finish();
        ListView list = vehicles.getListView();
        // Bookmarked vehicles come first, Vectra and the seeded Vehicle, each group by name, so
        // Astra precedes Zafira though added after it.
        String[] expected = {"Vectra", "Vehicle", "Astra", "Zafira"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Vehicle) list.getItemAtPosition(i)).getName());
        }
    }
}
