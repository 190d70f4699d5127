/*
 * Identity converter: returns the liters-per-100-km value unchanged, null included.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

public class LitersToLitersConverter implements Converter<Double> {
    @Override
    public Double convertFrom(Double litersPer100km) {
        return litersPer100km;
    }
}
