/*
 * Holds the minimum fuel consumption value for a chart and tags it MIN_FUEL, letting readers
 * separate it from the maximum and average entries.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class MinFuelConsumptionChartData implements ChartData {

    private double consumption;

    public MinFuelConsumptionChartData(double consumption) {
        this.consumption = consumption;
    }

    @Override
    public ChartDataType getDataType() {
        return ChartDataType.MIN_FUEL;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }
}
