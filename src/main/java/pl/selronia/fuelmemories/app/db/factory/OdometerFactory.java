/*
 * Copies an event's odometer readings onto its vehicle and finds a vehicle's latest active event.
 * instance() lazily creates one shared object, and withDaoSession stores the session on it, so all
 * callers share the session set last and should set it before each use. Both copy methods delete
 * the vehicle's odometer rows and insert new rows with the event's values and the vehicle's id.
 * The IfLarger variant does so only when the event's reading is larger.
 */
package pl.selronia.fuelmemories.app.db.factory;

import de.greenrobot.dao.query.Query;

import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.EventDao;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;

public class OdometerFactory {

    private static OdometerFactory _instance;
    private DaoSession daoSession;

    private OdometerFactory() {

    }

    public static OdometerFactory instance() {
        if (_instance == null) {
            _instance = new OdometerFactory();
        }
        return _instance;
    }

    public OdometerFactory withDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        return this;
    }

    /**
     * Sets vehicle's odometer from event's same type odometer value only if it is largest one.
     *
     * @param vehicle  Vehicle
     * @param odometer Distance
     * @param event    Event
     */
    public void setOdometerOnVehicleFromEventIfLarger(Vehicle vehicle, Distance odometer, Event event) {
        if (odometer != null) {
            Distance vehiclesOdometer = DistanceUtil.instance().getDistance(vehicle.getOdometers(), odometer.getUnit());
            // Compares readings in the same unit: a vehicle reading of 15000 and an event reading
            // of 15200 replace the vehicle's odometers, while 14800 leaves them. A vehicle with no
            // reading in that unit is always updated.
            if (vehiclesOdometer == null || vehiclesOdometer.getValue() < odometer.getValue()) {
                for (Distance odo : vehicle.getOdometers()) {
                    daoSession.delete(odo);
                }
                vehicle.resetOdometers();
                // New rows are made instead of reusing the event's rows, which stay tied to the
                // event through their own foreign key.
                for (Distance eventOdometer : event.getOdometers()) {
                    Distance vehicleOdometer = EntitiesFactory.instance().newOdometer(eventOdometer.getUnit(),
                            eventOdometer.getValue());
                    vehicleOdometer.setVehicleId(vehicle.getId());
                    daoSession.insertOrReplace(vehicleOdometer);
                }
            }
        }
    }

    /**
     * Replaces vehicle's odometers with copies of event's odometers.
     *
     * @param vehicle  Vehicle
     * @param odometer Distance
     * @param event    Event
     */
    public void setOdometerOnVehicleFromEvent(Vehicle vehicle, Distance odometer, Event event) {
        if (odometer != null) {
            for (Distance odo : vehicle.getOdometers()) {
                daoSession.delete(odo);
            }
            vehicle.resetOdometers();
            for (Distance eventOdometer : event.getOdometers()) {
                Distance vehicleOdometer = EntitiesFactory.instance().newOdometer(eventOdometer.getUnit(),
                        eventOdometer.getValue());
                vehicleOdometer.setVehicleId(vehicle.getId());
                daoSession.insertOrReplace(vehicleOdometer);
            }
        }
    }

    public Event findLastEventForVehicle(Vehicle vehicle) {
        Query<Event> eventQuery = daoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.IsActive.eq(true), EventDao.Properties.VehicleId.eq(vehicle.getId()))
                .orderDesc(EventDao.Properties.Date)
                .limit(1)
                .build();
        // unique() returns the newest active event by date, or null when the vehicle has none.
        return eventQuery.unique();
    }

}
