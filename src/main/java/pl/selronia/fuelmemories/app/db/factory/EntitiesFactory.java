/*
 * Creates new, active, not yet saved entities for pictures, events, odometer distances, fuel
 * amounts and statistics, each stamped with a fresh UUID from UUIDUtil. instance() builds a new
 * factory on every call, holding the UUID and date helpers it needs. The two-argument odometer and
 * fuel amount variants call the one-argument version and then set the value.
 */
package pl.selronia.fuelmemories.app.db.factory;

import pl.selronia.fuelmemories.app.db.Amount;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Picture;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.utils.DateUtil;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class EntitiesFactory {

    private final UUIDUtil uuidUtil;
    private final DateUtil dateUtil;

    private EntitiesFactory() {
        this.uuidUtil = UUIDUtil.instance();
        this.dateUtil = DateUtil.instance();
    }

    public static EntitiesFactory instance() {
        return new EntitiesFactory();
    }

    public Picture newPicture(final byte[] data) {
        // EventBuilder inserts the returned picture and then reads its id to link it to the event.
        return new Picture(null, uuidUtil.newUUID(), true, data);
    }

    public Event newEvent(final Vehicle vehicle, final Category category, final String currencyCode) {
        final Event event = new Event();
        event.setIsActive(true);
        event.setUuid(uuidUtil.newUUID());
        // Dated at creation time; the event has no id yet, which EventBuilder.buildAndSaveAll
        // takes to mean it has not been saved.
        event.setDate(dateUtil.now());
        event.setVehicle(vehicle);
        event.setCategory(category);
        event.setFullRefuelling(false);
        event.setCurrency(currencyCode);
        return event;
    }

    public Distance newOdometer(final int odometerUnit) {
        final Distance distance = new Distance();
        distance.setIsActive(true);
        distance.setUuid(uuidUtil.newUUID());
        // The value stays unset here; the overload below or the caller sets it, as EventBuilder
        // does with the parsed text.
        distance.setUnit(odometerUnit);
        return distance;
    }

    public Distance newOdometer(final int unit, final double value) {
        Distance d = newOdometer(unit);
        d.setValue(value);
        return d;
    }

    public Amount newFuelAmount(final int unitType) {
        final Amount fuelAmount = new Amount();
        fuelAmount.setIsActive(true);
        fuelAmount.setUuid(uuidUtil.newUUID());
        fuelAmount.setUnitType(unitType);
        return fuelAmount;
    }

    public Amount newFuelAmount(final int fuelAmountUnitType, final double value) {
        Amount amount = newFuelAmount(fuelAmountUnitType);
        amount.setValue(value);
        return amount;
    }

    public Statistics newStatistic() {
        final Statistics statistics = new Statistics();
        statistics.setIsActive(true);
        statistics.setUuid(uuidUtil.newUUID());
        return statistics;
    }

}
