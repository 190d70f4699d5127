/*
 * Maps a ChartDataSourceType to a data source for one vehicle, giving each the DAO session and,
 * for the two cost sources, the Context.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

import android.content.Context;

import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;
import pl.selronia.fuelmemories.app.db.DaoSession;

public class ChartDataSourceFactory {

    private ChartDataSourceFactory() {
    }

    /**
     * Creates a new stateless factory on every call instead of sharing one.
     */
    public static ChartDataSourceFactory instance() {
        return new ChartDataSourceFactory();
    }

    /**
     * vehicleId must be non-null for the three database cases, because the Long is unboxed into
     * each constructor's long parameter.
     */
    public ChartDataSource getDataSource(ChartDataSourceType type, DaoSession session, Long vehicleId, Context ctx) {
        ChartDataSource dataSource;

        switch (type) {
            case FUEL_CONSUMPTION_SUMMARY:
                dataSource = new FuelConsumptionSummaryDataSource(vehicleId, session);
                break;
            case TOTAL_COSTS_SUMMARY:
                dataSource = new TotalCostsSummaryDataSource(vehicleId, session, ctx);
                break;
            case SUM_COSTS:
                dataSource = new SumCostsDataSource(vehicleId, session, ctx);
                break;
            // EMPTY, and any type without a case here, gets a source that returns an empty list.
            default:
                dataSource = new EmptyChartDataSource();
        }

        return dataSource;
    }
}
