/*
 * Kinds of statistics, each with the integer stored for it in the database.
 */
package pl.selronia.fuelmemories.app.statistics;

public enum StatisticType {
  NONE(0),
  EVENT_FUEL_FILL_UP(1),
  TOTAL_FUEL_FILL_UP(2);

  private final int dbType;

  StatisticType(int type) {
    this.dbType = type;
  }

  public int getDbType() {
    return dbType;
  }

  /**
   * Any stored value without a matching constant, for example 7, maps to NONE.
   */
  public static StatisticType fromDbType(int dbType) {
    for (final StatisticType type : StatisticType.values()) {
      if (type.getDbType() == dbType) {
        return type;
      }
    }
    return NONE;
  }
}
