/*
 * Statistics calculator that yields an empty list, so the factory's fallback for types without a
 * calculation stores nothing.
 */
package pl.selronia.fuelmemories.app.statistics;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.Statistics;

public class EmptyStatistics implements StatisticsCalc {

  @Override
  public List<Statistics> calculate() {
    return new ArrayList<>();
  }
}
