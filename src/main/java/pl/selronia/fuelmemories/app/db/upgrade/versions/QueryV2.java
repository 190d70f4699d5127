/*
 * Upgrades the schema to version 2 by adding an indexed EVENT_ID column to STATISTICS and
 * TROPHY_DICTIONARY and a MISSED column to EVENT, with no data changes. Each ALTER must run before
 * its CREATE INDEX because the index needs the column.
 */
package pl.selronia.fuelmemories.app.db.upgrade.versions;

import android.database.sqlite.SQLiteDatabase;

import pl.selronia.fuelmemories.app.db.Query;

public class QueryV2 implements Query {

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void executeSchema(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'STATISTICS' ADD 'EVENT_ID' INTEGER");
        db.execSQL("CREATE INDEX IDX_STATISTICS_EVENT_ID ON STATISTICS (EVENT_ID);");

        db.execSQL("ALTER TABLE 'TROPHY_DICTIONARY' ADD 'EVENT_ID' INTEGER");
        db.execSQL("CREATE INDEX IDX_TROPHY_DICTIONARY_EVENT_ID ON TROPHY_DICTIONARY (EVENT_ID);");

        db.execSQL("ALTER TABLE 'EVENT' ADD 'MISSED' INTEGER");
    }

    @Override
    public void executeData(SQLiteDatabase db) {

    }
}
