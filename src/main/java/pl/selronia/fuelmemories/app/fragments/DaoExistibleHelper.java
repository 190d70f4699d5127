/*
 * Gets the DaoMaster held by the FuelApplication from a fragment's or an activity's application
 * object. Each instance() call returns a new stateless helper. A fragment must be attached,
 * because getActivity() is dereferenced.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pl.selronia.fuelmemories.app.FuelApplication;
import pl.selronia.fuelmemories.app.db.DaoMaster;

public class DaoExistibleHelper {
	
	private DaoExistibleHelper() {
	}
	
	public static DaoExistibleHelper instance() {
		return new DaoExistibleHelper();
	}
	
	public DaoMaster getDaoFromFragment(Fragment fragment) {
		return ((FuelApplication) fragment.getActivity().getApplication()).getDaoMaster();
	}
	
	public DaoMaster getDaoFromActivity(Activity activity) {
	    return ((FuelApplication) activity.getApplication()).getDaoMaster();
	}
	
}
