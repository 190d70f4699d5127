/*
 * Supplies a list of chart entries and names the ChartDataSourceType that built them.
 */
package pl.selronia.fuelmemories.app.charts.data;

import java.util.List;

import pl.selronia.fuelmemories.app.charts.data.datasource.ChartDataSourceType;

public interface ChartDataSource {
    List<ChartData> getData();

    ChartDataSourceType getDataSourceType();
}
