/*
 * Starts the app on an empty database and checks what the first start writes and shows: two
 * categories, one bookmarked vehicle named from the vehicle string resource, schema version 2, and
 * the activities list in the main container.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import pl.selronia.fuelmemories.app.activities.MainActivity;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;

public class StartTest extends AppTest {

    @Test
    public void firstStartSeedsTheDatabaseAndOpensActivities() {
        MainActivity activity = start();

        // A fresh DAO session from the application's DaoMaster reads what the start wrote.
        DaoSession session = ((FuelApplication) activity.getApplication()).getDaoMaster().newSession();
        List<Category> categories = session.getCategoryDao().loadAll();
        assertEquals(2, categories.size());
        assertEquals("fuel", categories.get(0).getNameSymbol());
        assertEquals(Integer.valueOf(1), categories.get(0).getType());
        assertEquals(Integer.valueOf(2), categories.get(1).getType());
        // The second category, of type 2, is marked as a system category.
        assertTrue(categories.get(1).getSystem());
        List<Vehicle> vehicles = session.getVehicleDao().loadAll();
        assertEquals(1, vehicles.size());
        assertEquals(activity.getString(R.string.vehicle), vehicles.get(0).getName());
        assertTrue(vehicles.get(0).getBookmark());
        assertEquals(2, session.getDatabase().getVersion());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ActivitiesListFragment);
    }
}
