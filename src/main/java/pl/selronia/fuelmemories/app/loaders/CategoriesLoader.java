/*
 * Loads the active categories on a background thread, ordered by ascending id; each load opens a
 * fresh session from the shared DaoMaster and returns the whole query result at once.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.greenrobot.dao.query.Query;

import java.util.List;

import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.CategoryDao;
import pl.selronia.fuelmemories.app.db.DaoMaster;

public class CategoriesLoader extends AsyncTaskLoader<List<Category>> {

  private DaoMaster dao;
  public static final Loaders ID = Loaders.CATEGORIES;

  public CategoriesLoader(Context context, DaoMaster dao) {
    super(context);
    this.dao = dao;
  }

  @Override
  public List<Category> loadInBackground() {
    // Only rows whose IsActive flag is true are returned, so deactivated categories drop out of
    // the list while staying in the database.
    Query<Category> query = dao.newSession().getCategoryDao().queryBuilder()
      .where(CategoryDao.Properties.IsActive.eq(true))
      .orderAsc(CategoryDao.Properties.Id).build();

    return query.list();
  }
}
