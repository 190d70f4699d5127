/*
 * Fallback source that hands out a new empty list on each call and reports EMPTY, so callers get a
 * list they can iterate without a null check.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;

public class EmptyChartDataSource implements ChartDataSource {
    @Override
    public List<ChartData> getData() {
        return new ArrayList<>();
    }

    @Override
    public ChartDataSourceType getDataSourceType() {
        return ChartDataSourceType.EMPTY;
    }
}
