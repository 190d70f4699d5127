package pl.selronia.fuelmemories.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.upgrade.versions.QueryV1;
import pl.selronia.fuelmemories.app.db.upgrade.versions.QueryV2;

public class QueriesManager {

    private List<Query> queries;


    /*
     * Class containing all implementation of Query interface and providing execution of them in accurate order,
     * base on given schema versions.
     *
     * If developer want to add new sql queries for new schema version it's only required to create new class
     * implementing Query and add it in constructor.
     * */
    public QueriesManager(Context context) {
        // Execution order comes from the version loop, not from this list. List order only matters
        // between queries that share a version number.
        queries = new ArrayList<>();
        queries.add(new QueryV1(context));
        queries.add(new QueryV2());
    }

    /**
     * Find and execute all schema changes from schemaVersionCurrent to schemaVersionNew
     *
     * @param db
     * @param schemaVersionCurrent
     * @param schemaVersionNew
     */
    public void performDBQueriesSchema(SQLiteDatabase db, int schemaVersionCurrent, int schemaVersionNew) {

        // Versions run from current + 1 up to and including new. For example, current 1 and new 3
        // runs the queries for versions 2 and 3. If current is greater than new, the loop body
        // never runs.
        if (schemaVersionCurrent != schemaVersionNew) {
            for (int version = schemaVersionCurrent + 1; version <= schemaVersionNew; version++) {
                for (Query query : queries) {
                    if (version == query.getVersion()) {
                        query.executeSchema(db);
                    }
                }
            }
        }
    }

    /**
     * Find and execute all data changes from schemaVersionCurrent to schemaVersionNew
     *
     * @param db
     * @param schemaVersionCurrent
     * @param schemaVersionNew
     */
    public void performDBQueriesData(SQLiteDatabase db, int schemaVersionCurrent, int schemaVersionNew) {
        // This is a separate pass from the schema pass over the same version range; the caller
        // decides which pass runs first.
        if (schemaVersionCurrent != schemaVersionNew) {
            for (int version = schemaVersionCurrent + 1; version <= schemaVersionNew; version++) {
                for (Query query : queries) {
                    if (version == query.getVersion()) {
                        query.executeData(db);
                    }
                }
            }
        }
    }

}
