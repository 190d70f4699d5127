/*
 * Loads the active events of one vehicle, newest first, as a lazily backed list that reads rows
 * from the database cursor when they are accessed. The vehicle id comes through setVehicleId, and
 * while it is null each load yields an empty list. The previous lazy list is closed at the start
 * of every load and whenever the loader is stopped or reset, so a list handed out earlier must not
 * be read after those points.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.EventDao;
import pl.selronia.fuelmemories.app.holders.VehicleIdHolder;

public class EventsLoader extends AsyncTaskLoader<List<Event>> implements VehicleIdHolder {

  private DaoMaster dao;
  private LazyList<Event> lazyList;
  private Long vehicleId;
  public static final Loaders ID = Loaders.EVENTS;

  public void setVehicleId(Long vehicleId) {
    this.vehicleId = vehicleId;
  }

  public EventsLoader(Context context, DaoMaster dao) {
    super(context);
    this.dao = dao;
  }

  @Override
  public List<Event> loadInBackground() {
    // Closing here releases the cursor behind the prior result before it is replaced.
    if (lazyList != null) {
      lazyList.close();
    }
    if (vehicleId == null) {
      return new ArrayList<>();
    }
    DaoSession daoSession = dao.newSession();
    Query<Event> query = daoSession.getEventDao().queryBuilder()
      .where(EventDao.Properties.IsActive.eq(true),
        EventDao.Properties.VehicleId.eq(vehicleId))
      .orderDesc(EventDao.Properties.Date)
      .build();
    lazyList = query.listLazy();
    return lazyList;
  }

  @Override
  protected void onReset() {
    if (lazyList != null) {
      lazyList.close();
    }
    super.onReset();
  }

  @Override
  protected void onStopLoading() {
    if (lazyList != null) {
      lazyList.close();
    }
    super.onStopLoading();
  }

  @Override
  public Long getVehicleId() {
    return vehicleId;
  }
}
