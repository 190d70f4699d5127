/*
 * Seeds the data for database version 1. executeSchema changes nothing, and executeData inserts
 * two system categories and one active, bookmarked default vehicle whose name comes from a
 * localized string resource. Each row gets a fresh UUID at call time, so the CATEGORY and Vehicle
 * tables must already exist.
 */
package pl.selronia.fuelmemories.app.db.upgrade.versions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.db.Query;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class QueryV1 implements Query {

    /**
     * Kept only to resolve the vehicle-name string resource in executeData.
     */
    private Context context;

    public QueryV1(Context context) {
        this.context = context;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void executeSchema(SQLiteDatabase db) {
    }

    @Override
    public void executeData(SQLiteDatabase db) {
        // The UUIDs are generated per call and concatenated into the SQL text, and TYPE 1 and 2
        // tell the two system categories apart.
        db.execSQL("INSERT INTO CATEGORY(name, system, NAME_SYMBOL, IMAGE_SYMBOL, IS_ACTIVE, DESCRIPTION, UUID, TYPE)" +
                " VALUES('Paliwo',1,'fuel','gas_pump', 1, 'fuelDesc', '" + UUIDUtil.instance().newUUID() +"', " + 1 + ")");
        db.execSQL("INSERT INTO CATEGORY(name, system, NAME_SYMBOL, IMAGE_SYMBOL, IS_ACTIVE, DESCRIPTION, UUID, TYPE)" +
                " VALUES('Warsztat',1,'carWorkshop','wrench', 1, 'carWorkshopDesc', '" + UUIDUtil.instance().newUUID() +"', " + 2 + ")");
        String vehicleName = context.getString(R.string.vehicle);
        // the localized vehicle name is bound, so quotes in it cannot break the statement
        db.execSQL("INSERT INTO Vehicle(UUID,IS_ACTIVE,NAME,BOOKMARK, DESCRIPTION,LICENSE_PLATE) values ('"+UUIDUtil.instance().newUUID()+"',1,?,1,'','')",
                new Object[]{vehicleName});
    }
}
