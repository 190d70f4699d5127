/*
 * Reads the minimum, maximum and average of stored statistic values for one vehicle's fuel
 * fill-ups and returns them as three chart entries. Only rows where both the statistic and its
 * linked event are active count. A vehicle id of 0 returns an empty list without touching the
 * database.
 */
package pl.selronia.fuelmemories.app.charts.data.datasource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.charts.data.AverageConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;
import pl.selronia.fuelmemories.app.charts.data.MaxFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.MinFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.EventDao;
import pl.selronia.fuelmemories.app.db.StatisticsDao;
import pl.selronia.fuelmemories.app.statistics.StatisticType;

public class FuelConsumptionSummaryDataSource implements ChartDataSource {

    /**
     * String form of the active flag, bound twice: once for the statistic and once for its event.
     */
    public static final String IS_ACTIVE = "1";
    private long vehicleId;
    private DaoSession session;

    public FuelConsumptionSummaryDataSource(long vehicleId, DaoSession session) {
        this.vehicleId = vehicleId;
        this.session = session;
    }

    @Override
    public List<ChartData> getData() {
        List<ChartData> chartDatas = new ArrayList<>();

        // Zero stands for no vehicle: no query runs and the empty list is returned.
        if (vehicleId != 0) {
            SQLiteDatabase database = session.getDatabase();

            // Aggregates over STATISTICS joined to EVENT by event id. Column names come from the
            // DAO property constants, so they track the generated schema. With no GROUP BY the
            // query yields exactly one row, even when nothing matches.
            String query = "SELECT MIN(S." + StatisticsDao.Properties.Value.columnName + ") min, " +
                    " MAX(S." + StatisticsDao.Properties.Value.columnName + ") max, avg(S." + StatisticsDao.Properties.Value.columnName + ") avg " +
                    " FROM STATISTICS S, EVENT E " +
                    " WHERE S." + StatisticsDao.Properties.IsActive.columnName + " = ? " +
                    "AND S." + StatisticsDao.Properties.VehicleId.columnName + " = ? " +
                    "AND S." + StatisticsDao.Properties.StatType.columnName + " = ? " +
                    "AND S." + StatisticsDao.Properties.EventId.columnName + " = E." + EventDao.Properties.Id.columnName + " " +
                    "AND E." + EventDao.Properties.IsActive.columnName + " = ?";

            // Argument order must match the four placeholders: statistic active, vehicle id,
            // fill-up statistic type, event active.
            Cursor cursor = database.rawQuery(query,
                    new String[]{
                            IS_ACTIVE,
                            vehicleId + "",
                            StatisticType.EVENT_FUEL_FILL_UP.getDbType() + "",
                            IS_ACTIVE
                    });

            // Entries are added in the order min, max, average, matching columns 0 to 2. If no
            // rows match, the aggregates are NULL, and getDouble decides what value they become.
            if (cursor.moveToNext()) {
                chartDatas.add(new MinFuelConsumptionChartData(cursor.getDouble(0)));
                chartDatas.add(new MaxFuelConsumptionChartData(cursor.getDouble(1)));
                chartDatas.add(new AverageConsumptionChartData(cursor.getDouble(2)));
            }

            // Releases the cursor after its single row has been read.
            cursor.close();
        }

        return chartDatas;
    }

    @Override
    public ChartDataSourceType getDataSourceType() {
        return ChartDataSourceType.FUEL_CONSUMPTION_SUMMARY;
    }
}
