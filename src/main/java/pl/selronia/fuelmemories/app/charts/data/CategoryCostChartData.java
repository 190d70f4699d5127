/*
 * Immutable chart entry carrying one summed cost for a category in one currency, tagged
 * CATEGORY_COST. SumCostsDataSource builds one from each grouped query row.
 */
package pl.selronia.fuelmemories.app.charts.data;

public class CategoryCostChartData implements ChartData {

    /**
     * Summed TOTAL_EXPENSE of the category's events.
     */
    private final double value;
    private final String currency;
    private final String categoryName;
    /**
     * Filled from the category's NAME_SYMBOL column alongside its NAME.
     */
    private final String categoryNameSymbol;

    public CategoryCostChartData(double value, String currency, String categoryName, String categoryNameSymbol) {
        this.value = value;
        this.currency = currency;
        this.categoryName = categoryName;
        this.categoryNameSymbol = categoryNameSymbol;
    }

    @Override
    public ChartDataType getDataType() {
        return ChartDataType.CATEGORY_COST;
    }

    public String getCategoryNameSymbol() {
        return categoryNameSymbol;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCurrency() {
        return currency;
    }

    public double getValue() {
        return value;
    }
}
