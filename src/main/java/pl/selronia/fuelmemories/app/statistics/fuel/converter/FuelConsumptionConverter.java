/*
 * Turns a consumption value stored in liters per 100 km into the unit chosen in the user's
 * settings. Each call reads that preference again, asks the nested factory for the matching
 * Converter and applies it, so a settings change takes effect on the next call.
 */
package pl.selronia.fuelmemories.app.statistics.fuel.converter;

import android.content.Context;

import pl.selronia.fuelmemories.app.statistics.StatisticUnit;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

public class FuelConsumptionConverter {

    private Context context;

    public FuelConsumptionConverter(Context context) {
        this.context = context;
    }

    public double convertConsumption(double consumption) {
        StatisticUnit consumptionUnit = SettingsUtil.instance(context).getFuelConsumptionUnit();
        Converter<Double> converter = ConverterFactory.getFuelConverterByType(consumptionUnit);
        return converter.convertFrom(consumption);
    }

    private static class ConverterFactory {

        /**
         * A unit without its own case falls back to the identity converter, leaving the value in
         * liters per 100 km; a new converter object is built on each lookup.
         */
        private static Converter<Double> getFuelConverterByType(StatisticUnit statisticUnit) {
            Converter<Double> converter;
            switch (statisticUnit) {
                case LITERS_PER_100_KM:
                    converter = new LitersToLitersConverter();
                    break;
                case MPG_UNIT:
                    converter = new LitersToMpgConverter();
                    break;
                case MPG_IMPERIAL_UNIT:
                    converter = new LitersToImperialMpgConverter();
                    break;
                case KM_PER_LITER:
                    converter = new LitersToKmPerLiterConverter();
                    break;
                default:
                    converter = new LitersToLitersConverter();
            }
            return converter;
        }
    }
}
