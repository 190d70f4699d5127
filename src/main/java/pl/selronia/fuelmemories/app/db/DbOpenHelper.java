package pl.selronia.fuelmemories.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Creates the current schema or upgrades an older one, then lets QueriesManager run the
 * versioned schema and data queries.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    private final QueriesManager queriesManager;

    public DbOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
        queriesManager = new QueriesManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created in their newest form, so only the data queries run from 0.
        super.onCreate(db);
        queriesManager.performDBQueriesData(db, 0, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        queriesManager.performDBQueriesSchema(db, oldVersion, newVersion);
        queriesManager.performDBQueriesData(db, oldVersion, newVersion);
    }
}
