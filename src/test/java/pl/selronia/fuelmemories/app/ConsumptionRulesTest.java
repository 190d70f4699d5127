/*
 * Checks what consumption statistics refuels get when stored through AppTest's refuel, all on the
 * first vehicle in the database and each dated a day after the last. A value needs an earlier full
 * refuel in the same fuel group with no missed refuel between them. Partial refuels add their
 * litres to the next full one. A refuel without a price is marked incomplete and skipped. The last
 * test checks that amounts and distances are stored in every unit.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;

import java.util.List;

import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;

/**
 * The rules a refuel is stored by, through EventBuilder as the refuel form uses it.
 */
public class ConsumptionRulesTest extends AppTest {

    private Vehicle vehicle;

    @Before
    public void findTheVehicle() {
        // A fresh database already holds at least one vehicle; every refuel here uses it.
        vehicle = session().getVehicleDao().loadAll().get(0);
    }

    private Event refuel(FuelType type, double odometer, double partial, double amount, int amountUnit,
                         double price, boolean full, boolean missed) {
        return refuel(vehicle, type, odometer, partial, amount, amountUnit, price, full, missed);
    }

    /**
     * Short form: unit 1, price 5, not missed.
     */
    private Event refuel(FuelType type, double odometer, double partial, double litres, boolean full) {
        return refuel(type, odometer, partial, litres, 1, 5, full, false);
    }

    private static List<Statistics> statistics(Event event) {
        // Clears the cached statistics, so refuels saved later are reflected when the list is read
        // again.
        event.resetStatistics();
        return event.getStatistics();
    }

    @Test
    public void partialRefuelsAddTheirLitresUpToThePreviousFullOne() {
        // This partial refuel comes before any full one, so neither it nor the full refuel after
        // it gets a value.
        refuel(FuelType.diesel, 9800, 200, 20, false);
        // no full refuel before the partial one: nothing to measure from
        assertTrue(statistics(refuel(FuelType.diesel, 10000, 200, 40, true)).isEmpty());
        Event partial = refuel(FuelType.dieselSuper, 10200, 200, 20, false);
        Event full = refuel(FuelType.biodiesel, 10500, 300, 25, true);
        assertTrue(statistics(partial).isEmpty());
        // Diesel, diesel super and biodiesel count as one group: 20 plus 25 litres over the 500
        // from 10000 to 10500 gives 45 / 500 × 100 = 9.0.
        assertEquals(9.0, statistics(full).get(0).getValue(), 1e-9);
    }

    @Test
    public void aMissedRefuelDropsTheChain() {
        refuel(FuelType.petrol, 10000, 10000, 40, true);
        // The missed partial at 10200 breaks the chain, so the full refuel at 10500 has no value.
        // The missed full refuel at 10900 has none either, although a full refuel comes right
        // before it.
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
        // LPG gets nothing; the diesel value spans the diesel full refuel at 10000: 30 litres over
        // 500 gives 6.0.
        assertEquals(6.0, statistics(diesel).get(0).getValue(), 1e-9);
    }

    @Test
    public void aRefuelWithoutAPriceIsIncompleteAndLeftOutOfTheChain() {
        refuel(FuelType.diesel, 10000, 10000, 40, true);
        // A price of 0 makes the event incomplete.
        Event unpriced = refuel(FuelType.diesel, 10200, 200, 20, 1, 0, true, false);
        Event full = refuel(FuelType.diesel, 10500, 300, 30, true);
        assertFalse(unpriced.getComplete());
        assertTrue(statistics(unpriced).isEmpty());
        // The unpriced 20 litres are not added: 30 litres over the 500 from 10000 gives 6.0.
        assertEquals(6.0, statistics(full).get(0).getValue(), 1e-9);
    }

    @Test
    public void amountsAndOdometersAreStoredInEveryUnit() {
        // Amount unit 2 (the usGallons case); the exact comparisons, with delta 0, show that
        // converted values are stored as whole numbers.
        Event usGallons = refuel(FuelType.diesel, 100, 100, 10, 2, 5, true, false);
        assertEquals(38, FuelUtil.instance().getFuelAmount(usGallons.getFuelAmounts(), 1).getValue(), 0);
        assertEquals(8, FuelUtil.instance().getFuelAmount(usGallons.getFuelAmounts(), 3).getValue(), 0);
        // An odometer of 100 in unit 1 is stored as 62 in unit 2.
        assertEquals(62, DistanceUtil.instance().getDistance(usGallons.getOdometers(), 2).getValue(), 0);
        Event imperialGallons = refuel(FuelType.diesel, 200, 100, 10, 3, 5, true, false);
        assertEquals(45, FuelUtil.instance().getFuelAmount(imperialGallons.getFuelAmounts(), 1).getValue(), 0);
        assertEquals(12, FuelUtil.instance().getFuelAmount(imperialGallons.getFuelAmounts(), 2).getValue(), 0);
        assertEquals(62, DistanceUtil.instance().getDistance(imperialGallons.getPartialOdometers(), 2).getValue(), 0);
        // The vehicle's own odometer follows the latest refuel: 200 in unit 1 is read as 124 in
        // unit 2.
        assertEquals(124, DistanceUtil.instance().getDistance(session().getVehicleDao().load(vehicle.getId()).getOdometers(), 2).getValue(), 0);
    }
}
