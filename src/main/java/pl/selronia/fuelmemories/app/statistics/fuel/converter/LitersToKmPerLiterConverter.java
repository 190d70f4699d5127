/*
 * Converts liters per 100 km to kilometers per liter as 100 divided by it, so 8 gives 12.5; null
 * or 0 gives 0.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

public class LitersToKmPerLiterConverter implements Converter<Double> {
    @Override
    public Double convertFrom(Double litersPer100km) {
        if (litersPer100km == null || litersPer100km == 0) {
            return 0d;
        }
        return 100 / litersPer100km;
    }
}
