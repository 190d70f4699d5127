/*
 * Base list fragment that provides the DaoMaster of the host activity's FuelApplication through
 * DaoExistibleHelper.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.support.v4.app.ListFragment;

import pl.selronia.fuelmemories.app.db.DaoMaster;

public abstract class DaoExistibleListFragment extends ListFragment implements DaoExistible {

	@Override
	public DaoMaster getDao() {
		return DaoExistibleHelper.instance().getDaoFromFragment(this);
	}
	
}
