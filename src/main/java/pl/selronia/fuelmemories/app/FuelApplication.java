/*
 * Builds one DaoMaster at process start over a writable "s4cars" database and hands it to callers
 * through getDaoMaster.
 */
package pl.selronia.fuelmemories.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DbOpenHelper;

public class FuelApplication extends Application {
	
	private static final String TAG = FuelApplication.class.getSimpleName();
	private DaoMaster daoMaster;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Creating dao master");
		DaoMaster.OpenHelper helper = new DbOpenHelper(this, "s4cars", null);
		// Opening the writable database here lets the helper create or upgrade it before any
		// activity asks for the DaoMaster.
		SQLiteDatabase db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		Log.d(TAG, "On create app has finihed");
	}
	
	public DaoMaster getDaoMaster(){
		return daoMaster;
	}
	
}
