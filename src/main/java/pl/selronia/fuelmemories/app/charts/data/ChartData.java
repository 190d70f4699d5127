/*
 * Common type for chart entries, each reporting its ChartDataType.
 */
package pl.selronia.fuelmemories.app.charts.data;

public interface ChartData {
    ChartDataType getDataType();
}
