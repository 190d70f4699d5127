/*
 * Drives the refuel form opened by the Fuel button on the activities list. Entered values fill in
 * the rest: amount and unit price give the total, total and price give the amount, and the partial
 * odometer gives the odometer. The date picker refuses future days. Back saves a changed form but
 * stores nothing for an untouched one. Saved refuels are checked through their stored amounts,
 * distances and consumption statistics, including under a German locale where decimals are typed
 * with a comma.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import pl.selronia.fuelmemories.app.activities.EditEventActivity;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;
import pl.selronia.fuelmemories.app.utils.DateUtil;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;

public class RefuelTest extends AppTest {

    private static void pickDate(EditEventActivity form, Calendar day) {
        // Opens the date dialog from the date view, sets the day and confirms it.
        form.findViewById(R.id.date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Screen<EditEventActivity> openRefuel(ActivitiesListFragment activities) {
        activities.getView().findViewById(R.id.ivFuel).performClick();
        return next(EditEventActivity.class);
    }

    @Test
    public void addAndEditRefuels() {
        ActivitiesListFragment activities = (ActivitiesListFragment) start().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);

        Screen<EditEventActivity> first = openRefuel(activities);
        EditEventActivity form = first.activity;
        assertEquals(vehicle.getName(), form.getTitle().toString());
        assertEquals("Odometer [km]", text(form, R.id.odometerLabel));
        assertEquals("Amount of fuel [l]", text(form, R.id.amountOfFuelLabel));
        assertEquals("Unit price [$/l]", text(form, R.id.unitPriceLabel));
        assertEquals("", text(form, R.id.editTextOdometer));
        // A new form starts on today's date.
        assertEquals(DateUtil.instance().formatShortDate(DateUtil.instance().now()), text(form, R.id.date));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is refused with a toast. Stepping back three days from tomorrow gives two days
        // ago, which is accepted.
        pickDate(form, day);
        assertEquals(form.getString(R.string.future_dates_sorry), ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(form, day);
        assertEquals(DateUtil.instance().formatShortDate(day.getTime()), text(form, R.id.date));
        ((Spinner) form.findViewById(R.id.fuelType)).setSelection(2);
        idle();
        type(form, R.id.editTextAmountOfFuel, "40");
        type(form, R.id.editTextUnitPrice, "5");
        // 40 l at 5 each gives the total $200.00.
        assertEquals("$200.00", text(form, R.id.editTextTotalValue));
        type(form, R.id.editTextOdometer, "10000");
        // With no earlier refuel, the partial odometer equals the odometer.
        assertEquals("10000", text(form, R.id.editTextPartialOdometer));
        shadowOf(form).clickMenuItem(R.id.action_save);
        first.finish();

        DaoSession session = session();
        Event saved = session.getEventDao().loadAll().get(0);
        assertTrue(saved.getComplete());
        assertEquals(Integer.valueOf(FuelType.diesel.getType()), saved.getFuelType());
        // Each fuel amount is stored once per unit index, and the typed 40 is kept at index 1.
        assertEquals(40d, FuelUtil.instance().getFuelAmount(saved.getFuelAmounts(), 1).getValue(), 0);
        assertEquals(11d, FuelUtil.instance().getFuelAmount(saved.getFuelAmounts(), 2).getValue(), 0);
        assertEquals(9d, FuelUtil.instance().getFuelAmount(saved.getFuelAmounts(), 3).getValue(), 0);
        assertEquals(6214d, DistanceUtil.instance().getDistance(saved.getOdometers(), 2).getValue(), 0);
        assertEquals(10000d, DistanceUtil.instance().getDistance(session.getVehicleDao().load(vehicle.getId())
                .getOdometers(), 1).getValue(), 0);
        // The first full refuel has nothing before it, so no consumption is stored.
        assertTrue(saved.getStatistics().isEmpty());
        assertEquals(1, activities.getListView().getCount());

        Screen<EditEventActivity> second = openRefuel(activities);
        form = second.activity;
        // The next form starts from the vehicle's last odometer, 10000, and the previous fuel
        // type.
        assertEquals("10000", text(form, R.id.editTextOdometer));
        assertEquals(FuelType.diesel, ((Spinner) form.findViewById(R.id.fuelType)).getSelectedItem());
        type(form, R.id.editTextTotalValue, "150");
        type(form, R.id.editTextUnitPrice, "5");
        // 150 / 5 gives 30 litres.
        assertEquals("30", text(form, R.id.editTextAmountOfFuel));
        type(form, R.id.editTextUnitPrice, "");
        // Clearing the unit price leaves the derived amount as it was.
        assertEquals("30", text(form, R.id.editTextAmountOfFuel));
        type(form, R.id.editTextUnitPrice, "5");
        type(form, R.id.editTextPartialOdometer, "500");
        // 10000 + partial 500 gives 10500.
        assertEquals("10500", text(form, R.id.editTextOdometer));
        // Going back from a changed form saves it, as the second event below shows.
        form.onBackPressed();
        second.finish();

        session = session();
        List<Statistics> statistics = session.getStatisticsDao().loadAll();
        assertEquals(1, statistics.size());
        // 30 l over 500 km gives 30 / 500 * 100 = 6.0 per 100 km.
        assertEquals(6.0, statistics.get(0).getValue(), 1e-9);
        assertEquals(2, activities.getListView().getCount());
        idle();
        TextView row = (TextView) activities.getListView().getChildAt(0).findViewById(R.id.textViewName);
        assertEquals("Diesel $150.00", row.getText().toString());
        row = (TextView) activities.getListView().getChildAt(0).findViewById(R.id.textViewDescription);
        assertEquals("30.0 l |  39.2 mpg", row.getText().toString());

        Event last = (Event) activities.getListView().getItemAtPosition(0);
        activities.getListView().performItemClick(null, 0, last.getId());
        Screen<EditEventActivity> edit = next(EditEventActivity.class);
        form = edit.activity;
        assertEquals("30", text(form, R.id.editTextAmountOfFuel));
        assertEquals("10500", text(form, R.id.editTextOdometer));
        assertEquals("500", text(form, R.id.editTextPartialOdometer));
        // The unit price is shown as currency when editing.
        assertEquals("$5.00", text(form, R.id.editTextUnitPrice));
        type(form, R.id.editTextAmountOfFuel, "25");
        shadowOf(form).clickMenuItem(R.id.action_save);
        edit.finish();

        session = session();
        assertEquals(2, session.getEventDao().count());
        // Two events with three unit amounts each give 6 rows.
        assertEquals(6, session.getAmountDao().count());
        // two odometers and two partial odometers an event, and the vehicle's two
        assertEquals(10, session.getDistanceDao().count());
        statistics = session.getStatisticsDao().loadAll();
        assertEquals(1, statistics.size());
        // After the edit to 25 l: 25 / 500 * 100 = 5.0.
        assertEquals(5.0, statistics.get(0).getValue(), 1e-9);

        // made partial, the refuel has no consumption of its own any more
        activities.getListView().performItemClick(null, 0, last.getId());
        edit = next(EditEventActivity.class);
        ((CheckBox) edit.activity.findViewById(R.id.checkboxFullRefueling)).setChecked(false);
        shadowOf(edit.activity).clickMenuItem(R.id.action_save);
        edit.finish();
        assertEquals(0, session().getStatisticsDao().count());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void decimalsAreTypedAndReadInTheLocaleOfTheEventsCurrency() {
        // Under de-DE the comma is the decimal separator the form must accept.
        ActivitiesListFragment activities = (ActivitiesListFragment) start().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        Screen<EditEventActivity> add = openRefuel(activities);
        EditText total = (EditText) add.activity.findViewById(R.id.editTextTotalValue);
        total.requestFocus();
        // Real key events go through the field's key handling, so the comma is treated as typed
        // rather than set directly.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("7,5".toCharArray())) {
            total.dispatchKeyEvent(key);
        }
        type(add.activity, R.id.editTextUnitPrice, "3");
        // 7.5 / 3 gives 2.5, shown with a dot.
        assertEquals("2.5", text(add.activity, R.id.editTextAmountOfFuel));
        type(add.activity, R.id.editTextOdometer, "1000");
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        add.finish();

        // the edit form shows the values with a dot, and saving it keeps them
        Event saved = session().getEventDao().loadAll().get(0);
        activities.getListView().performItemClick(null, 0, saved.getId());
        Screen<EditEventActivity> edit = next(EditEventActivity.class);
        assertEquals("2.5", text(edit.activity, R.id.editTextAmountOfFuel));
        shadowOf(edit.activity).clickMenuItem(R.id.action_save);
        edit.finish();
        saved = session().getEventDao().load(saved.getId());
        // Reopening and saving keeps 7.5 and 2.5 rather than misreading the dot-formatted values.
        assertEquals(7.5, saved.getTotalExpense(), 1e-9);
        assertEquals(2.5, FuelUtil.instance().getFuelAmount(saved.getFuelAmounts(), 1).getValue(), 1e-9);
    }

    @Test
    public void anUntouchedFormStoresNothing() {
        ActivitiesListFragment activities = (ActivitiesListFragment) start().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        Screen<EditEventActivity> form = openRefuel(activities);
        // Going back without touching any field saves no event.
        form.activity.onBackPressed();
        form.finish();
        assertEquals(0, session().getEventDao().count());
    }
}
