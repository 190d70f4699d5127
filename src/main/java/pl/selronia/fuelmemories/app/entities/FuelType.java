/*
 * Lists the fuel kinds, each pairing a string-resource label with an integer code. fuelTypeForType
 * maps a code back to its constant, getFuelsInGroup returns a fuel's family (diesel variants,
 * petrol variants, or LPG alone), and getFuelsIntInGroup turns that family into codes.
 */
package pl.selronia.fuelmemories.app.entities;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.R;

public enum FuelType {
    petrol(R.string.petrol, 0),
    petrolSuper(R.string.petrol_super, 1),
    diesel(R.string.diesel, 2),
    dieselSuper(R.string.diesel_super, 3),
    lpg(R.string.lpg, 4),
    biodiesel(R.string.biodiesel, 5);

    private final int labelResource;
    private final int type;

    private FuelType(int labelResource, int type) {
        this.labelResource = labelResource;
        this.type = type;
    }

    public int getLabelResource() {
        return labelResource;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans the constants in declaration order and returns null for a code with no match, such as
     * 6, so callers must check the result.
     */
    public static FuelType fuelTypeForType(int type) {
        for (FuelType fuelType : values()) {
            if (fuelType.getType() == type) {
                return fuelType;
            }
        }
        return null;
    }

    /**
     * For example, dieselSuper yields {biodiesel, diesel, dieselSuper}, in the order these
     * literals set. A null argument throws NullPointerException at the switch.
     */
    public static FuelType[] getFuelsInGroup(FuelType fuelType) {
        FuelType[] retValue;
        switch (fuelType) {
            case diesel:
            case dieselSuper:
            case biodiesel:
                retValue = new FuelType[]{biodiesel, diesel, dieselSuper};
                break;
            case petrol:
            case petrolSuper:
                retValue = new FuelType[]{petrol, petrolSuper};
                break;
            case lpg:
                retValue = new FuelType[]{lpg};
                break;
            // Every current constant has a case above, so only a constant added later without a
            // case would get an empty array.
            default:
                retValue = new FuelType[0];
        }

        return retValue;
    }

    /**
     * For example, petrolSuper gives [0, 1] and lpg gives [4].
     */
    public static List<Integer> getFuelsIntInGroup(FuelType fuelType) {
        FuelType[] fuelsInGroup = getFuelsInGroup(fuelType);
        List<Integer> list = new ArrayList<Integer>();
        for (FuelType fuelTypeInArray : fuelsInGroup) {
            list.add(fuelTypeInArray.getType());
        }
        return list;
    }
}
