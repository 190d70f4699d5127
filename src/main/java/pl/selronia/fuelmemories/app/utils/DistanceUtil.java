/*
 * Lazily created shared helper for distance readings kept as a list of Distance entries, one per
 * unit (1 kilometers, 2 miles). It expands a single reading into both units with whole-number
 * rounding, and looks up or formats the entry for a requested unit.
 */
package pl.selronia.fuelmemories.app.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;

public class DistanceUtil {

    /**
     * Miles per kilometer: kilometer values are multiplied by it and mile values divided by it.
     */
    public static final double FACTOR = 0.62137d;
    private static DistanceUtil INSTANCE = null;

    private DistanceUtil() {
    }

    public static DistanceUtil instance() {
        if (INSTANCE == null)
            INSTANCE = new DistanceUtil();
        return INSTANCE;
    }

    /**
     * The given distance stays first in the list; a unit code other than 1 or 2 yields only that
     * entry.
     */
    public List<Distance> prepareDistancesFromDistance(Distance distance) {
        List<Distance> distances = new ArrayList<Distance>();
        distances.add(distance);
        List<Distance> otherDistances = new ArrayList<Distance>();
        // 1 = kilometers, 2 = miles
        switch (distance.getUnit()) {
            case 1:
                otherDistances = createFromKm(distance);
                break;
            case 2:
                otherDistances = createFromMiles(distance);
                break;
        }
        distances.addAll(otherDistances);
        return distances;
    }

    private List<Distance> createFromMiles(Distance distance) {
        List<Distance> distances = new ArrayList<Distance>();
        distances.add(EntitiesFactory.instance().newOdometer(1, milesToKm(distance)));
        return distances;
    }

    /**
     * Rounds to whole kilometers, e.g. 100 miles / 0.62137 = 160.93, stored as 161.
     */
    private double milesToKm(Distance distance) {
        return Math.round(distance.getValue() / FACTOR);
    }

    /**
     * Rounds to whole miles, e.g. 100 km * 0.62137 = 62.137, stored as 62.
     */
    private double kmToMiles(Distance distance) {
        return Math.round(distance.getValue() * FACTOR);
    }

    private List<Distance> createFromKm(Distance distance) {
        List<Distance> distances = new ArrayList<Distance>();
        distances.add(EntitiesFactory.instance().newOdometer(2, kmToMiles(distance)));
        return distances;
    }

    /**
     * Shows at most precision fractional digits in the default locale's number style; a unit with
     * no entry gives an empty string.
     */
    public String getDistanceAsString(List<Distance> distances, int distanceUnit, int precision) {
        String s;
        Distance distance = getDistance(distances, distanceUnit);
        if (distance != null) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(precision);
            s = df.format(distance.getValue());
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Returns the first entry with the requested unit, or null when none matches; callers that
     * read getValue on the result need that unit to be present.
     */
    public Distance getDistance(List<Distance> distances, int distanceUnit) {
        Distance distance = null;
        for (Distance odo : distances) {
            if (odo.getUnit().intValue() == distanceUnit) {
                distance = odo;
                break;
            }
        }
        return distance;
    }
}
