/*
 * Contract for one schema version's upgrade, split into schema and data steps.
 */
package pl.selronia.fuelmemories.app.db;

import android.database.sqlite.SQLiteDatabase;

public interface Query {

    int getVersion();

    void executeSchema(SQLiteDatabase db);

    void executeData(SQLiteDatabase db);
}
