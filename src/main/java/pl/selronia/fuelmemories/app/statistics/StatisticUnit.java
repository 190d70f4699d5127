/*
 * Units a statistic can be shown in, each with its stored integer and display label. Both mpg
 * kinds share the label "mpg".
 */
package pl.selronia.fuelmemories.app.statistics;

public enum StatisticUnit {
  NONE(0, ""),
  MPG_UNIT(1, "mpg"),
  MPG_IMPERIAL_UNIT(2, "mpg"),
  LITERS_PER_100_KM(3, "l/100km"),
  KM_PER_LITER(4, "km/l");

  private final int dbType;
  private String label;

  StatisticUnit(int type, String label){
    this.dbType =  type;
    this.label = label;
  }
  public int getDbType() {
    return dbType;
  }

  /**
   * Unknown stored values, for example 9, fall back to MPG_UNIT rather than NONE, while 0 still
   * maps to NONE.
   */
  public static StatisticUnit getByDbType(int type){
    for(StatisticUnit statisticUnit : values()){
      if(statisticUnit.getDbType() == type){
        return statisticUnit;
      }
    }
    return MPG_UNIT;
  }

  public String getLabel() {
    return label;
  }
}
