/*
 * Computes the statistics rows that StatisticsBuilder stores.
 */
package pl.selronia.fuelmemories.app.statistics;

import java.util.List;

import pl.selronia.fuelmemories.app.db.Statistics;

public interface StatisticsCalc {
  List<Statistics> calculate();
}
