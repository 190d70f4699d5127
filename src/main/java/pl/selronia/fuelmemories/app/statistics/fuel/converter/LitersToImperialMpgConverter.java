/*
 * Converts liters per 100 km to imperial miles per gallon by dividing a constant by it; 8 gives
 * about 35.3, null or 0 gives 0.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

public class LitersToImperialMpgConverter implements Converter<Double> {
    @Override
    public Double convertFrom(Double litersPer100km) {
        if (litersPer100km == null || litersPer100km == 0) {
            return 0d;
        }
        return 282.4809363 / litersPer100km;
    }
}
