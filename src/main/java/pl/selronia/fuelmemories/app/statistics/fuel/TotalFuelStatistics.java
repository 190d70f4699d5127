/*
 * Implements the statistics contract but produces nothing: calculate returns null instead of a
 * list, so callers need a null check.
 */
package pl.selronia.fuelmemories.app.statistics.fuel;

import java.util.List;

import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.statistics.StatisticsCalc;

public class TotalFuelStatistics implements StatisticsCalc {
    @Override
    public List<Statistics> calculate() {
        // not implemented, no statistics are calculated
        return null;
    }
}
