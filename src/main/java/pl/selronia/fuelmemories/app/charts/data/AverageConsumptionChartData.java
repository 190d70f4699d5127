/*
 * Holds one average fuel consumption value for a chart and tags it AVG_FUEL, so readers can tell
 * it apart from the minimum and maximum entries.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class AverageConsumptionChartData implements ChartData {

    private double consumption;

    public AverageConsumptionChartData(double consumption) {
        this.consumption = consumption;
    }

    @Override
    public ChartDataType getDataType() {
        return ChartDataType.AVG_FUEL;
    }

    public double getConsumption() {
        return consumption;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }
}
