/*
 * Tests the categories section, the third drawer entry, on a fresh database. It covers the two
 * seeded rows, adding a category through the add action and EditCategoryActivity, and editing one
 * by clicking its row, where back saves the change. It also covers archiving a swiped row after a
 * delay, system categories refusing edits and swipes, a category stored without a system flag
 * being treated as the user's, and an empty name storing nothing.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import pl.selronia.fuelmemories.app.activities.EditCategoryActivity;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.fragments.CategoriesListFragment;

public class CategoriesTest extends AppTest {

    private CategoriesListFragment openCategories() {
        start();
        return (CategoriesListFragment) openSection(2);
    }

    /**
     * Opens the edit screen from the add action and fills in the name and description; the caller
     * then saves or backs out.
     */
    private Screen<EditCategoryActivity> addCategory(String name) {
        shadowOf(main).clickMenuItem(R.id.action_add);
        Screen<EditCategoryActivity> edit = next(EditCategoryActivity.class);
        ((EditText) edit.activity.findViewById(R.id.editTextName)).setText(name);
        ((EditText) edit.activity.findViewById(R.id.editTextDescription)).setText("by the hour");
        return edit;
    }

    @Test
    public void listAddEditAndArchive() {
        CategoriesListFragment categories = openCategories();
        ListView list = categories.getListView();
        // A fresh database holds exactly the two seeded categories.
        assertEquals(2, list.getCount());
        assertEquals("Fuel", rowText(list, 0, R.id.textViewName));
        assertEquals("Refuels of the vehicle", rowText(list, 0, R.id.textViewDescription));
        assertEquals("Car workshop", rowText(list, 1, R.id.textViewName));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imageViewPicture)).getDrawable());

        Screen<EditCategoryActivity> add = addCategory("Parking");
        Spinner icons = (Spinner) add.activity.findViewById(R.id.spinner);
        // The icon chosen at position 2 is read back below as the stored symbol, and again when
        // the category is edited.
        icons.setSelection(2);
        idle();
        assertNotNull(((ImageView) icons.getSelectedView().findViewById(R.id.imageView)).getDrawable());
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        add.finish();
        assertEquals(3, list.getCount());
        // The two seeded categories take ids 1 and 2, so the new one gets 3.
        Category parking = session().getCategoryDao().load(3L);
        assertEquals("parking", parking.getImageSymbol());
        assertEquals(Integer.valueOf(3), parking.getType());
        assertFalse(parking.getSystem());
        assertTrue(parking.getIsActive());
        // 36 characters is the length of a UUID in its canonical text form.
        assertEquals(36, parking.getUuid().length());

        // The id argument carries the category id, which the fragment hands to the edit screen.
        list.performItemClick(null, 2, parking.getId());
        Screen<EditCategoryActivity> edit = next(EditCategoryActivity.class);
        assertEquals(2, ((Spinner) edit.activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        ((EditText) edit.activity.findViewById(R.id.editTextName)).setText("Garage");
        // Going back keeps the renamed value: the count stays 3 and the row shows the new name.
        edit.activity.onBackPressed();
        edit.finish();
        assertEquals(3, session().getCategoryDao().count());
        assertEquals("Garage", rowText(list, 2, R.id.textViewName));

        // The row leaves the list at once, but the database change runs on a delayed task, so the
        // looper is moved 6 seconds ahead; the category is then marked inactive, not deleted.
        swipe(list, 2);
        assertEquals(2, list.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(session().getCategoryDao().load(parking.getId()).getIsActive());
    }

    @Test
    public void systemCategoriesRefuseEditAndSwipe() {
        CategoriesListFragment categories = openCategories();
        ListView list = categories.getListView();
        // Row 0 holds the system category with id 1: the click shows a toast and starts no screen.
        list.performItemClick(null, 0, 1);
        assertEquals(main.getString(R.string.category_cant_change), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 1 is a system category too, so the swipe leaves both rows and shows no popup.
        swipe(list, 1);
        assertEquals(2, list.getCount());
        assertNull(latestPopup());
    }

    @Test
    public void aCategoryWithoutASystemFlagIsTheUsers() {
        // setSystem is never called, so the flag stays unset, yet the row can still be edited and
        // swiped away.
        Category unflagged = new Category();
        unflagged.setName("Tolls");
        unflagged.setIsActive(true);
        unflagged.setType(3);
        // Stored before start(), so the list loads it as the third row.
        session().getCategoryDao().insert(unflagged);
        CategoriesListFragment categories = openCategories();
        ListView list = categories.getListView();
        assertEquals("Tolls", rowText(list, 2, R.id.textViewName));
        list.performItemClick(null, 2, unflagged.getId());
        assertNotNull(next(EditCategoryActivity.class).activity);
        swipe(list, 2);
        assertEquals(2, list.getCount());
    }

    @Test
    public void anEmptyNameStoresNothing() {
        openCategories();
        Screen<EditCategoryActivity> add = addCategory("");
        shadowOf(add.activity).clickMenuItem(R.id.action_save);
        // Save with an empty name keeps the screen open; a back press with an empty name also adds
        // nothing, so only the two seeded rows remain.
        assertFalse(add.activity.isFinishing());
        add.finish();
        add = addCategory("");
        add.activity.onBackPressed();
        add.finish();
        List<Category> all = session().getCategoryDao().loadAll();
        assertEquals(2, all.size());
    }
}
