/*
 * Loads the active vehicles on a background thread from a fresh session, bookmarked ones first,
 * and returns the whole list at once.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.greenrobot.dao.query.Query;

import java.util.List;

import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.VehicleDao;

public class VehiclesLoader extends AsyncTaskLoader<List<Vehicle>> {

  private DaoMaster dao;
  public static final Loaders ID = Loaders.VEHICLES;

  public VehiclesLoader(Context context, DaoMaster dao) {
    super(context);
    this.dao = dao;
  }

  @Override
  public List<Vehicle> loadInBackground() {
    // Higher Bookmark values come first, and ties are broken by name ascending, so two vehicles
    // with equal bookmarks named "Audi" and "Fiat" appear in that order.
    Query<Vehicle> query = dao.newSession().getVehicleDao().queryBuilder()
      .where(VehicleDao.Properties.IsActive.eq(true))
      .orderDesc(VehicleDao.Properties.Bookmark)
      .orderAsc(VehicleDao.Properties.Name).build();

    return query.list();
  }
}
