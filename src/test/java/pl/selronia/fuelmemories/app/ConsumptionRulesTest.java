package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.db.factory.EventBuilder;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

/**
 * The rules a refuel is stored by, through EventBuilder as the refuel form uses it.
 */
public class ConsumptionRulesTest extends AppTest {

    private Context context;
    private DaoSession session;
    private Vehicle vehicle;
    private Category fuel;
    private long day;

    @Before
    public void openTheDatabase() {
        context = RuntimeEnvironment.getApplication();
        session = ((FuelApplication) context).getDaoMaster().newSession();
        vehicle = session.getVehicleDao().loadAll().get(0);
        fuel = session.getCategoryDao().load(1L);
        day = new Date().getTime() - 100L * 24 * 3600 * 1000;
    }

    private EditText text(double value) {
        EditText text = new EditText(context);
        text.setText(String.valueOf(value));
        return text;
    }

    private CheckBox check(boolean checked) {
        CheckBox box = new CheckBox(context);
        box.setChecked(checked);
        return box;
    }

    private Event refuel(FuelType type, double odometer, double partial, double amount, int amountUnit,
                         double price, boolean full, boolean missed) {
        Event event = EntitiesFactory.instance().newEvent(vehicle, fuel, "en-US");
        event.setDate(new Date(day += 24 * 3600 * 1000));
        new EventBuilder(event, "en-US", SettingsUtil.instance(context))
                .withDaoSession(session)
                .withOdometer(text(odometer), 1)
                .withVehicle(vehicle)
                .withCategory(fuel)
                .withDescription("")
                .withTotalPrice(text(amount * price))
                .withPartialOdometer(text(partial), 1)
                .withAmountOfFuel(text(amount), amountUnit)
                .withUnitPrice(text(price))
                .withFullRefuelling(check(full))
                .withMissed(check(missed))
                .withFuelType(type)
                .buildAndSaveAll();
        return event;
    }

    private Event refuel(FuelType type, double odometer, double partial, double litres, boolean full) {
        return refuel(type, odometer, partial, litres, 1, 5, full, false);
    }

    private static List<Statistics> statistics(Event event) {
        event.resetStatistics();
        return event.getStatistics();
    }

    @Test
    public void partialRefuelsAddTheirLitresUpToThePreviousFullOne() {
        refuel(FuelType.diesel, 10000, 10000, 40, true);
        Event partial = refuel(FuelType.dieselSuper, 10200, 200, 20, false);
        Event full = refuel(FuelType.biodiesel, 10500, 300, 25, true);
        assertTrue(statistics(partial).isEmpty());
        assertEquals(9.0, statistics(full).get(0).getValue(), 1e-9);
    }

    @Test
    public void aMissedRefuelDropsTheChain() {
        refuel(FuelType.petrol, 10000, 10000, 40, true);
        refuel(FuelType.petrol, 10200, 200, 20, 1, 5, false, true);
        Event full = refuel(FuelType.petrol, 10500, 300, 25, true);
        Event missedFull = refuel(FuelType.petrol, 10900, 400, 30, 1, 5, true, true);
        assertTrue(statistics(full).isEmpty());
        assertTrue(statistics(missedFull).isEmpty());
    }

    @Test
    public void otherFuelGroupsAreLeftOut() {
        refuel(FuelType.diesel, 10000, 10000, 40, true);
        Event lpg = refuel(FuelType.lpg, 10200, 200, 20, true);
        Event diesel = refuel(FuelType.diesel, 10500, 500, 30, true);
        assertTrue(statistics(lpg).isEmpty());
        assertEquals(6.0, statistics(diesel).get(0).getValue(), 1e-9);
    }

    @Test
    public void aRefuelWithoutAPriceIsIncompleteAndLeftOutOfTheChain() {
        refuel(FuelType.diesel, 10000, 10000, 40, true);
        Event unpriced = refuel(FuelType.diesel, 10200, 200, 20, 1, 0, true, false);
        Event full = refuel(FuelType.diesel, 10500, 300, 30, true);
        assertFalse(unpriced.getComplete());
        assertTrue(statistics(unpriced).isEmpty());
        assertEquals(6.0, statistics(full).get(0).getValue(), 1e-9);
    }

    @Test
    public void amountsAndOdometersAreStoredInEveryUnit() {
        Event usGallons = refuel(FuelType.diesel, 100, 100, 10, 2, 5, true, false);
        assertEquals(38, FuelUtil.instance().getFuelAmount(usGallons.getFuelAmounts(), 1).getValue(), 0);
        assertEquals(8, FuelUtil.instance().getFuelAmount(usGallons.getFuelAmounts(), 3).getValue(), 0);
        assertEquals(62, DistanceUtil.instance().getDistance(usGallons.getOdometers(), 2).getValue(), 0);
        Event imperialGallons = refuel(FuelType.diesel, 200, 100, 10, 3, 5, true, false);
        assertEquals(45, FuelUtil.instance().getFuelAmount(imperialGallons.getFuelAmounts(), 1).getValue(), 0);
        assertEquals(12, FuelUtil.instance().getFuelAmount(imperialGallons.getFuelAmounts(), 2).getValue(), 0);
        assertEquals(62, DistanceUtil.instance().getDistance(imperialGallons.getPartialOdometers(), 2).getValue(), 0);
        vehicle.resetOdometers();
        assertEquals(124, DistanceUtil.instance().getDistance(vehicle.getOdometers(), 2).getValue(), 0);
    }
}
