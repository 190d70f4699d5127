/*
 * Lazily created shared helper for fuel amounts kept as a list of Amount entries, one per unit (1
 * liters, 2 US gallons, 3 imperial gallons). prepareAmountsFromAmount turns one entered amount
 * into all three units by multiplying with fixed factors and rounding to whole numbers.
 * getFuelAmount and getFuelAmountString then pick and format the entry for a requested unit.
 */
package pl.selronia.fuelmemories.app.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.Amount;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;

public class FuelUtil {

    /**
     * Factors named SOURCE2TARGET: a value in the source unit times the factor gives the value in
     * the target unit.
     */
    private static final double IMPERIAL2LITER = 4.54609188d;
    private static final double LITER2IMPERIAL = 0.219969157d;
    private static final double US2LITER = 3.78541178d;
    private static final double LITER2US = 0.264172052d;
    private static final double IMPERIAL2US = 1.20095042d;
    private static final double US2IMPERIAL = 0.83267384d;
    private static FuelUtil INSTANCE = null;

    private FuelUtil() {

    }

    public static FuelUtil instance() {
        if (INSTANCE == null) INSTANCE = new FuelUtil();
        return INSTANCE;
    }

    /**
     * The entered amount stays first, followed by the two other units; an unknown unit code yields
     * only the original entry.
     */
    public List<Amount> prepareAmountsFromAmount(Amount amountOfFuel) {
        List<Amount> amounts = new ArrayList<Amount>();
        amounts.add(amountOfFuel);
        List<Amount> otherAmounts = new ArrayList<Amount>();
        // 1 = liters, 2 = US gallons, 3 = imperial gallons
        switch (amountOfFuel.getUnitType()) {
            case 3:
                otherAmounts = createFromImperialGallons(amountOfFuel);
                break;
            case 2:
                otherAmounts = createFromUSGallons(amountOfFuel);
                break;
            case 1:
                otherAmounts = createFromLiters(amountOfFuel);
                break;
        }
        amounts.addAll(otherAmounts);
        return amounts;
    }

    /**
     * E.g. 10 imperial gallons become 45 liters (45.46) and 12 US gallons (12.01), each rounded to
     * a whole number.
     */
    private List<Amount> createFromImperialGallons(Amount amountOfFuel) {
        List<Amount> amounts = new ArrayList<Amount>();
        amounts.add(EntitiesFactory.instance().newFuelAmount(1, Math.round(IMPERIAL2LITER * amountOfFuel.getValue())));
        amounts.add(EntitiesFactory.instance().newFuelAmount(2, Math.round(IMPERIAL2US * amountOfFuel.getValue())));
        return amounts;
    }

    /**
     * E.g. 10 US gallons become 38 liters (37.85) and 8 imperial gallons (8.33).
     */
    private List<Amount> createFromUSGallons(Amount amountOfFuel) {
        List<Amount> amounts = new ArrayList<Amount>();
        amounts.add(EntitiesFactory.instance().newFuelAmount(1, Math.round(US2LITER * amountOfFuel.getValue())));
        amounts.add(EntitiesFactory.instance().newFuelAmount(3, Math.round(US2IMPERIAL * amountOfFuel.getValue())));
        return amounts;
    }

    /**
     * E.g. 50 liters give 50 * 0.264 = 13.2, stored as 13 US gallons, and 50 * 0.220 = 11.0,
     * stored as 11 imperial gallons; Math.round drops the fraction.
     */
    private List<Amount> createFromLiters(Amount amountOfFuel) {
        List<Amount> amounts = new ArrayList<Amount>();
        amounts.add(EntitiesFactory.instance().newFuelAmount(2, Math.round(LITER2US * amountOfFuel.getValue())));
        amounts.add(EntitiesFactory.instance().newFuelAmount(3, Math.round(LITER2IMPERIAL * amountOfFuel.getValue())));
        return amounts;
    }

    /**
     * Uses the default locale's number format; a unit with no entry yields an empty string.
     */
    public String getFuelAmountString(List<Amount> fuelAmounts, int fuelAmountUnitType) {
        Amount amount = getFuelAmount(fuelAmounts, fuelAmountUnitType);
        String s = "";
        if (amount != null) {
            s = DecimalFormat.getNumberInstance().format(amount.getValue());
        }
        return s;
    }

    /**
     * Returns the first entry with the requested unit, or null if none matches; callers that read
     * getValue on the result need that unit present.
     */
    public Amount getFuelAmount(List<Amount> fuelAmounts, int fuelAmountUnitType) {
        Amount result = null;
        for (Amount amount : fuelAmounts) {
            if (amount.getUnitType().intValue() == fuelAmountUnitType) {
                result = amount;
                break;
            }
        }
        return result;
    }
}
