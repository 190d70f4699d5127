/*
 * Supplies the chosen vehicle id; the listener treats null as "no vehicle yet".
 */
package pl.selronia.fuelmemories.app.holders;

public interface VehicleIdHolder {

    Long getVehicleId();

}
