/*
 * Tags that ChartData implementations return to identify their kind.
 */
package pl.selronia.fuelmemories.app.charts.data;

public enum ChartDataType {
    MAX_FUEL,
    AVG_FUEL,
    TOTAL_COSTS_SUMMARY,
    CATEGORY_COST,
    MIN_FUEL;
}
