/*
 * Creates a loader of the requested kind, wired with the given context and DaoMaster.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import pl.selronia.fuelmemories.app.db.DaoMaster;

public class LoadersFactory<D> {

  public static LoadersFactory instance() {
    return new LoadersFactory();
  }

  private LoadersFactory() {
  }

  public Loader<D> getLoader(Context ctx, DaoMaster dao, Loaders loaderType, D clazz) {
    AsyncTaskLoader loader = null;
    // Only vehicles, events and charts are handled, so CATEGORIES or PICTURE yield null. The
    // loader is raw-typed, so the caller's D must match the data type of the chosen kind.
    switch (loaderType) {
      case VEHICLES:
        loader = new VehiclesLoader(ctx, dao);
        break;
      case EVENTS:
        loader = new EventsLoader(ctx, dao);
        break;
      case CHARTS:
        loader = new ChartDataLoader(ctx, dao);
        break;
    }
    return loader;
  }
}
