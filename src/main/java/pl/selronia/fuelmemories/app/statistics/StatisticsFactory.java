/*
 * Lazily created single factory that maps a statistic type to its calculator. Only
 * EVENT_FUEL_FILL_UP gets a real calculation, and every other type gets an empty one.
 */
package pl.selronia.fuelmemories.app.statistics;

import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.statistics.fuel.FillupEventFuelStatistics;

public class StatisticsFactory {

  private static StatisticsFactory _instance;

  private StatisticsFactory() {
  }

  public static StatisticsFactory instance() {
    if (_instance == null) {
      _instance = new StatisticsFactory();
    }
    return _instance;
  }

  public StatisticsCalc getStatisticsCalc(StatisticType type, DaoSession daoSession, Event event) {
    // A null type throws NullPointerException at this switch instead of reaching the default.
    switch (type) {
      case EVENT_FUEL_FILL_UP:
        return new FillupEventFuelStatistics(daoSession, event);
      default:
        return new EmptyStatistics();
    }
  }
}
