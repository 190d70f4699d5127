/*
 * Sums each category's expenses for one vehicle in the currency currently chosen in settings, and
 * returns one CategoryCostChartData per category. Events and categories must both be active.
 * Events with a missing or non-positive expense are left out. A vehicle id of 0 returns an empty
 * list.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.charts.data.CategoryCostChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

public class SumCostsDataSource implements ChartDataSource {

    private final long vehicleId;
    private final DaoSession session;
    private final Context ctx;

    public SumCostsDataSource(long vehicleId, DaoSession session, Context ctx) {
        this.vehicleId = vehicleId;
        this.session = session;
        this.ctx = ctx;
    }

    @Override
    public List<ChartData> getData() {
        List<ChartData> chartDatas = new ArrayList<>();

        if (vehicleId != 0) {
            // Only expenses recorded in this currency are summed; events in other currencies are
            // excluded, not converted.
            String currentCurrency = SettingsUtil.instance(ctx).getCurrentCurrencyCode();
            SQLiteDatabase database = session.getDatabase();

            // ifnull turns a NULL expense into 0 so the > 0 test drops it. The currency is fixed
            // by the parameter, so grouping leaves one row per category name and symbol. For
            // example, fuel events of 100 and 50 plus a wash of 20 give rows (150, fuel) and (20,
            // wash).
            String query = "SELECT SUM(E.TOTAL_EXPENSE) VAL, E.Currency, C.NAME, C.NAME_SYMBOL " +
                    " FROM EVENT E, CATEGORY C " +
                    "WHERE E.VEHICLE_ID = ? AND E.IS_ACTIVE = 1 " +
                    "AND E.CATEGORY_ID = C._ID AND C.IS_ACTIVE = 1 " +
                    "AND ifnull(E.TOTAL_EXPENSE,0) > 0 " +
                    "AND E.Currency = ? " +
                    "GROUP BY E.Currency, C.NAME, C.NAME_SYMBOL " +
                    "ORDER BY E.Currency ";

            // Binds the vehicle id and the currency, in that order.
            Cursor cursor = database.rawQuery(query, new String[]{vehicleId + "", currentCurrency});

            // Adds one entry per row; with no rows the list stays empty.
            while (cursor.moveToNext()) {
                chartDatas.add(new CategoryCostChartData(cursor.getDouble(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
        }

        return chartDatas;
    }

    @Override
    public ChartDataSourceType getDataSourceType() {
        return ChartDataSourceType.SUM_COSTS;
    }
}
