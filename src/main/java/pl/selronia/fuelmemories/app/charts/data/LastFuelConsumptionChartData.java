/*
 * Declares no members and does not implement ChartData.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class LastFuelConsumptionChartData  {
}
