/*
 * Contract for objects that provide a DaoMaster for database access.
 */
package pl.selronia.fuelmemories.app.fragments;

import pl.selronia.fuelmemories.app.db.DaoMaster;

public interface DaoExistible {

	DaoMaster getDao();
	
}
