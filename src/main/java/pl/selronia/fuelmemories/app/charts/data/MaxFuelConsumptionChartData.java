/*
 * Holds the maximum fuel consumption value for a chart and tags it MAX_FUEL, letting readers
 * separate it from the minimum and average entries.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class MaxFuelConsumptionChartData implements ChartData {

    private double consumption;

    public MaxFuelConsumptionChartData(double consumption) {
        this.consumption = consumption;
    }

    @Override
    public ChartDataType getDataType() {
        return ChartDataType.MAX_FUEL;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }
}
