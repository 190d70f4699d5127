/*
 * Builds a version 1 database by hand and checks that opening it through DbOpenHelper upgrades it
 * to version 2 without losing rows. The old layout is made by creating today's tables through
 * DaoMaster, dropping the three columns the upgrade must add, and inserting one row each into
 * VEHICLE, EVENT and STATISTICS. The test then stamps the file as version 1 and closes it. The two
 * static helpers read the table layout and row counts used by the assertions.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DbOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }

    private static long count(SQLiteDatabase db, String table) {
        // COUNT(*) always yields exactly one row, so moving to the first row needs no check.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    @Test
    public void aVersionOneDatabaseGetsTheNewColumnsAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("v1", Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(old, false);
        // Dropping these columns turns the current schema back into the version 1 layout, as far
        // as these assertions look.
        old.execSQL("ALTER TABLE STATISTICS DROP COLUMN EVENT_ID");
        old.execSQL("ALTER TABLE TROPHY_DICTIONARY DROP COLUMN EVENT_ID");
        old.execSQL("ALTER TABLE EVENT DROP COLUMN MISSED");
        old.execSQL("INSERT INTO VEHICLE(UUID, IS_ACTIVE, NAME) VALUES('u1', 1, 'Old car')");
        // VEHICLE_ID 1 is the rowid of the first vehicle inserted into the empty table just above.
        old.execSQL("INSERT INTO EVENT(UUID, IS_ACTIVE, VEHICLE_ID, TOTAL_EXPENSE) VALUES('u2', 1, 1, 100)");
        old.execSQL("INSERT INTO STATISTICS(UUID, IS_ACTIVE, VALUE) VALUES('u3', 1, 6.5)");
        // A stored version below the helper's own is what makes opening it take the upgrade path
        // instead of creating tables.
        old.setVersion(1);
        old.close();

        // Opening the database here is where the helper compares the stored version with its own
        // and runs the upgrade.
        SQLiteDatabase db = new DbOpenHelper(context, "v1", null).getWritableDatabase();

        assertEquals(2, db.getVersion());
        assertTrue(columns(db, "STATISTICS").contains("EVENT_ID"));
        assertTrue(columns(db, "TROPHY_DICTIONARY").contains("EVENT_ID"));
        assertTrue(columns(db, "EVENT").contains("MISSED"));
        // A count of one in each table shows the upgrade altered the tables in place rather than
        // recreating them.
        assertEquals(1, count(db, "VEHICLE"));
        assertEquals(1, count(db, "EVENT"));
        assertEquals(1, count(db, "STATISTICS"));
        // the data of version 1 ran when the database was made, not again
        assertEquals(0, count(db, "CATEGORY"));
        db.close();
    }
}
