/*
 * Totals one vehicle's expenses per currency and returns one TotalCostsChartData for each, ordered
 * from the smallest total to the largest. Only active, complete events count. A vehicle id of 0
 * returns an empty list.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;
import pl.selronia.fuelmemories.app.charts.data.TotalCostsChartData;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

public class TotalCostsSummaryDataSource implements ChartDataSource {

    public static final String IS_ACTIVE = "1";
    private long vehicleId;
    private DaoSession session;
    private final SettingsUtil utils;

    public TotalCostsSummaryDataSource(long vehicleId, DaoSession session, Context ctx) {
        this.vehicleId = vehicleId;
        this.session = session;
        utils = SettingsUtil.instance(ctx);
    }

    @Override
    public List<ChartData> getData() {
        List<ChartData> chartDatas = new ArrayList<>();

        if (vehicleId != 0) {
            SQLiteDatabase database = session.getDatabase();

            // Grouping by currency keeps totals in different currencies apart. For example, events
            // of 40 and 60 EUR plus 30 USD give the rows (30, USD) then (100, EUR). SUM skips NULL
            // expenses.
            String sql =
                    "SELECT SUM(E.TOTAL_EXPENSE) VAL, E.Currency" +
                            " FROM EVENT E " +
                            "WHERE E.VEHICLE_ID = ? AND E.IS_ACTIVE = 1 AND E.COMPLETE = 1 " +
                            "GROUP BY E.Currency " +
                            "ORDER BY SUM(E.TOTAL_EXPENSE)";

            // Only the vehicle id is bound; the active and complete flags are literals in the SQL.
            Cursor cursor = database.rawQuery(sql, new String[]{vehicleId + ""});

            // Rows arrive already sorted by total, so the list keeps that ascending order.
            while (cursor.moveToNext()){
                chartDatas.add(new TotalCostsChartData(cursor.getDouble(0), cursor.getString(1)));
            }
            cursor.close();
        }

        return chartDatas;
    }

    @Override
    public ChartDataSourceType getDataSourceType() {
        return ChartDataSourceType.TOTAL_COSTS_SUMMARY;
    }
}
