/*
 * Immutable chart entry pairing a summed expense with its currency, tagged TOTAL_COSTS_SUMMARY.
 * TotalCostsSummaryDataSource creates one per currency row.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class TotalCostsChartData implements ChartData {

    private final double value;
    private final String currency;

    public TotalCostsChartData(double value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    @Override
    public ChartDataType getDataType() {
        return ChartDataType.TOTAL_COSTS_SUMMARY;
    }

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
