/*
 * Fluent setup for computing and storing an event's statistics: the caller sets the session, event
 * and type, optionally asks for old statistics to be removed, and then calls save. save picks a
 * calculator from the factory for the type and writes each result with insert-or-replace.
 */
package pl.selronia.fuelmemories.app.statistics;

import java.util.List;

import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Statistics;

public class StatisticsBuilder {
  private DaoSession session;
  private Event event;
  private StatisticType statsType;
  private boolean deleteOldFromEvent;

  public StatisticsBuilder() {
    this.deleteOldFromEvent = false;
  }

  public StatisticsBuilder calculateType(StatisticType statsType) {
    this.statsType = statsType;
    return this;
  }

  public StatisticsBuilder withSession(DaoSession session) {
    this.session = session;
    return this;
  }

  public StatisticsBuilder fromEvent(Event event) {
    this.event = event;
    return this;
  }

  public void save() {
    // Deleting the old rows first and then resetting the event's cached list keeps the event from
    // still holding removed rows when it is read later.
    if (deleteOldFromEvent) {
      List<Statistics> statistics = event.getStatistics();
      for (Statistics stats : statistics) {
        session.delete(stats);
      }
      event.resetStatistics();
    }
    // Session, event and type must all be set before save, because the factory switches on the
    // type and the calculator receives the session and event.
    StatisticsCalc statisticCalculator = StatisticsFactory.instance().getStatisticsCalc(statsType, session, event);
    List<Statistics> statisticsList = statisticCalculator.calculate();
    for (Statistics stats : statisticsList) {
      session.insertOrReplace(stats);
    }
  }

  public StatisticsBuilder deleteOldFromEvent() {
    this.deleteOldFromEvent = true;
    return this;
  }
}
