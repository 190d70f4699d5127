/*
 * Converts liters per 100 km to US miles per gallon by dividing a constant by it; 8 gives about
 * 29.4, null or 0 gives 0.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

public class LitersToMpgConverter implements Converter<Double> {
    @Override
    public Double convertFrom(Double litersPer100km) {
        if (litersPer100km == null || litersPer100km == 0) {
            return 0d;
        }
        return 235.2145833 / litersPer100km;
    }
}
