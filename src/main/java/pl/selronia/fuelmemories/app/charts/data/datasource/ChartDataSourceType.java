/*
 * Selects which data source the factory builds; EMPTY picks the empty fallback.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

public enum ChartDataSourceType {
    EMPTY,

    TOTAL_COSTS_SUMMARY,

    SUM_COSTS,

    FUEL_CONSUMPTION_SUMMARY;
}
