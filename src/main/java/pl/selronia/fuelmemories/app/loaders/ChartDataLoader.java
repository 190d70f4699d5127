/*
 * Builds chart data for one vehicle in a background load. Every chart data source type is asked,
 * through a shared factory, for its data from a single session, and the results are grouped into
 * lists keyed by each item's chart data type. The vehicle id should be set with setVehicleId
 * before the load runs, and it is passed unchanged to each source, null included.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataSource;
import pl.selronia.fuelmemories.app.charts.data.ChartDataType;
import pl.selronia.fuelmemories.app.charts.data.datasource.ChartDataSourceFactory;
import pl.selronia.fuelmemories.app.charts.data.datasource.ChartDataSourceType;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DaoSession;

public class ChartDataLoader extends AsyncTaskLoader<Map<ChartDataType, List<ChartData>>> {
  public static final Loaders ID = Loaders.CHARTS;

  private final Context context;
  private final DaoMaster dao;
  private final ChartDataSourceFactory dataSourceFactory;

  private Long vehicleId;

  public ChartDataLoader(Context context, DaoMaster dao) {
    super(context);
    this.context = context;
    this.dao = dao;
    this.dataSourceFactory = ChartDataSourceFactory.instance();
  }

  @Override
  public Map<ChartDataType, List<ChartData>> loadInBackground() {
    // Several sources may produce items of the same data type, and grouping merges them into one
    // list, in source-enumeration order and then within-source order. For example, if two sources
    // each yield one item of type A, the map holds A mapped to a two-element list.
    final Map<ChartDataType, List<ChartData>> chartDatas = new HashMap<>();
    // One session is shared by all data sources in this load, so they read through the same DAO
    // session.
    final DaoSession session = dao.newSession();
    for (final ChartDataSourceType dataSourceType : ChartDataSourceType.values()) {
      final ChartDataSource chartDataSource = getDataSourceFactory()
        .getDataSource(dataSourceType, session, vehicleId, context);
      final List<ChartData> dataList = chartDataSource.getData();
      for (final ChartData chartData : dataList) {
        final List<ChartData> datas = chartDatas.get(chartData.getDataType());
        if (datas != null) {
          datas.add(chartData);
        } else {
          final ArrayList<ChartData> arrayList = new ArrayList<>();
          arrayList.add(chartData);
          chartDatas.put(chartData.getDataType(), arrayList);
        }
      }
    }
    return chartDatas;
  }

  public void setVehicleId(Long vehicleId) {
    this.vehicleId = vehicleId;
  }

  public Long getVehicleId() {
    return vehicleId;
  }

  public ChartDataSourceFactory getDataSourceFactory() {
    return dataSourceFactory;
  }
}
