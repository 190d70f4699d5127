/*
 * Computes one fuel-consumption figure, in liters per 100 km, for a single fill-up event.
 * calculate first queries the same vehicle's earlier active, complete events of category 1 in the
 * same fuel group, walking back from newest to the nearest full refuel. It then takes the lowest
 * starting odometer among them, adds the liters of the partial fill-ups to this event's liters,
 * and divides by the distance covered. The result is one Statistics row tied to this event, or an
 * empty list when no usable history exists.
 */
package pl.selronia.fuelmemories.app.statistics.fuel;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.EventDao;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.statistics.StatisticType;
import pl.selronia.fuelmemories.app.statistics.StatisticUnit;
import pl.selronia.fuelmemories.app.statistics.StatisticsCalc;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;

public class FillupEventFuelStatistics implements StatisticsCalc {
    /**
     * Both fields are fixed at construction; the query filters and every field of the resulting
     * row come from this event.
     */
    protected final DaoSession daoSession;
    protected final Event event;

    public FillupEventFuelStatistics(DaoSession daoSession, Event event) {
        this.daoSession = daoSession;
        this.event = event;
    }

    @Override
    public List<Statistics> calculate() {
        List<Statistics> statisticsList = new ArrayList<Statistics>();
        //find previous refuels with same type and same car
        List<Event> eventsForCalculate = findRefuelsSameTypeAndSameCarAsEventForCalculate();
        if (eventsForCalculate != null && eventsForCalculate.size() != 0) {
            // Unit code 1 selects kilometers for odometers and liters for fuel amounts throughout
            // this calculation.
            Double minOdometerKm = getMinimalOdometerKm(eventsForCalculate, 1);
            Double partialTankLiters = sumPartialFillups(eventsForCalculate, 1);
            Double distanceKm = DistanceUtil.instance().getDistance(event.getOdometers(), 1).getValue() - minOdometerKm;
            Double totalFuelFillupsLiters = partialTankLiters + FuelUtil.instance().getFuelAmount(event.getFuelAmounts(), 1).getValue();
            // A zero or negative distance, or a zero fuel total, produces no statistic rather than
            // a division by zero or a negative figure.
            if (distanceKm > 0 && totalFuelFillupsLiters != 0) {
                // Example: full refuel at 10000 km, then a partial at 10300 km with 20 L and
                // partial odometer 300, then this event at 10600 km with 25 L: minimum odometer
                // 10000, distance 600, liters 20 + 25 = 45, so 45 * 100 / 600 = 7.5 L/100 km.
                Double fuelConsumptionLiters = (totalFuelFillupsLiters * 100d) / distanceKm;
                Statistics stats = createStatistics(fuelConsumptionLiters);
                statisticsList.add(stats);
            }
        }
        return statisticsList;
    }

    /**
     * The row uses this event's id, vehicle and date, and is tagged as an event fill-up statistic
     * in liters per 100 km.
     */
    private Statistics createStatistics(Double fuelConsumptionLiters) {
        Statistics statistics = EntitiesFactory.instance().newStatistic();
        statistics.setValue(fuelConsumptionLiters);
        statistics.setEventId(event.getId());
        statistics.setVehicleId(event.getVehicleId());
        statistics.setDate(event.getDate());
        statistics.setUnitType(StatisticUnit.LITERS_PER_100_KM.getDbType());
        statistics.setStatType(StatisticType.EVENT_FUEL_FILL_UP.getDbType());
        return statistics;
    }

    /**
     * min starts at 0, which doubles as "not set yet": the first event always sets it, and a
     * minimum of exactly 0 is overwritten by the next event.
     */
    private Double getMinimalOdometerKm(List<Event> eventsForCalculate, int distanceUnit) {
        Double min = 0d;
        for (Event event : eventsForCalculate) {
            // get odometer for this event in km
            Double odometerKm = DistanceUtil.instance().getDistance(event.getOdometers(), distanceUnit).getValue();
            // For a partial fill-up its partial odometer is subtracted, so the event counts from
            // where that stretch began; a null flag is handled like a full refuel here.
            if (event.getFullRefuelling() != null && !event.getFullRefuelling()) {
                // partial fill up
                // get partial odometer in km
                Double partialOdometer = DistanceUtil.instance().getDistance(event.getPartialOdometers(), distanceUnit).getValue();
                odometerKm = odometerKm - partialOdometer;
            }
            // find min odometer
            if (odometerKm < min || min == 0d) {
                min = odometerKm;
            }
        }
        return min;
    }

    /**
     * Only events flagged as partial add their liters; the full refuel that closes the list
     * contributes its odometer but not its fuel.
     */
    private Double sumPartialFillups(List<Event> eventsForCalculate, int fuelAmountType) {
        Double partial = 0d;
        for (Event event : eventsForCalculate) {
            if (!event.getFullRefuelling()) {
                Double liters = FuelUtil.instance().getFuelAmount(event.getFuelAmounts(), fuelAmountType).getValue();
                partial = partial + liters;
            }
        }
        return partial;
    }

    //search events like this
    //* is_active, complete=true, categoryId=1, vehicleId, fuelType in fueltypeGroup,
    //* date <=, ! id= eventId,
    //* order by date desc, stop (with an empty list) if found a missed one,
    //* stop if found where full refuelling=true, an empty list if none is found
    private List<Event> findRefuelsSameTypeAndSameCarAsEventForCalculate() {
        // The current event's fuel type is widened to its whole group, so events with any fuel
        // type in that group are taken into account.
        List<Integer> fuelsInGroup = FuelType.getFuelsIntInGroup(FuelType.fuelTypeForType(event.getFuelType()));
        // Excludes this event itself but keeps others on the same or an earlier date; newest
        // first, with ties in ascending id order, so the loop below walks back in time.
        Query<Event> query = daoSession.getEventDao().queryBuilder().where(EventDao.Properties.IsActive.eq(true),
                EventDao.Properties.CategoryId.eq(1),
                EventDao.Properties.Complete.eq(true),
                EventDao.Properties.VehicleId.eq(event.getVehicleId()),
                EventDao.Properties.FuelType.in(fuelsInGroup),
                EventDao.Properties.Id.notEq(event.getId()),
                EventDao.Properties.Date.le(event.getDate())
        ).orderDesc(EventDao.Properties.Date).orderAsc(EventDao.Properties.Id).build();

        List<Event> events = query.list();
        List<Event> eventsToSum = new ArrayList<Event>();
        boolean fullFound = false;
        // Events whose full-refuelling flag is null are skipped without ending the walk.
        for (Event prevEvent : events) {
            // A missed event met before any full refuel discards everything gathered and ends the
            // walk, so no statistic is produced.
            if (prevEvent.getMissed() != null && prevEvent.getMissed()) {
                eventsToSum = new ArrayList<Event>();
                break;
            } else {
                // add to list
                if (prevEvent.getFullRefuelling() != null) {
                    if (prevEvent.getFullRefuelling()) {
                        eventsToSum.add(prevEvent);
                        fullFound = true;
                        // The nearest earlier full refuel is the last event kept; anything older
                        // is not read.
                        break;
                    } else {
                        eventsToSum.add(prevEvent);
                    }
                }
            }
        }
        // Partial refuels with no full one before them have no full tank to measure from.
        return fullFound ? eventsToSum : new ArrayList<Event>();
    }
}
