/*
 * Base of the Robolectric app tests. start launches MainActivity. idle runs the main looper and
 * waits until the loader and AsyncTask pools are quiet. openSection clicks drawer rows. next and
 * Screen open the activity the main one started for a result, and hand that result back. The other
 * helpers read and type into views, swipe rows, and store events through EventBuilder as the forms
 * do; their dates step one day apart through the shared day field. Each test first clears
 * SettingsUtil's singleton and routes paused AsyncTasks onto the real pool so idle can wait for
 * them.
 */
package pl.selronia.fuelmemories.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import pl.selronia.fuelmemories.app.activities.MainActivity;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.db.factory.EventBuilder;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

/**
 * Runs the app from its launcher activity as a user reaches each screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The support library's loaders run on their own pool, apart from AsyncTask's, so idle has to
     * watch it as well; it is looked up by class name.
     */
    private static final ThreadPoolExecutor LOADERS = loaderExecutor();

    protected MainActivity main;

    private static ThreadPoolExecutor loaderExecutor() {
        try {
            return (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                    .getField("THREAD_POOL_EXECUTOR").get(null);
        } catch (ReflectiveOperationException e) {
            // If the class or field cannot be found, static initialisation fails and every test in
            // the class errors.
            throw new IllegalStateException(e);
        }
    }

    /**
     * SettingsUtil keeps the first context's preferences for the process; each test has a new
     * application, so it must start again.
     */
    @Before
    public void forgetPreferencesOfEarlierTests() throws Exception {
        // Routes the shadowed AsyncTasks to AsyncTask.THREAD_POOL_EXECUTOR, the pool that waitFor
        // watches.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Writing null into the static field makes the next SettingsUtil.instance call build one
        // for this test's application; setAccessible allows the write whatever the field's access.
        Field instance = SettingsUtil.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, post-create and resume; idle then lets
        // the first section's loaders deliver.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Runs the main looper until it and the background work it starts (loaders, AsyncTasks on
     * the pool) are done.
     */
    protected static void idle() {
        // Background work can post results to the main looper, and those can start more work, so
        // the loop repeats until the looper has nothing left to run.
        do {
            // a short step lets the choreographer lay the views out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            waitFor(LOADERS);
            waitFor((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void waitFor(ThreadPoolExecutor executor) {
        try {
            // Needs three samples in a row, 5 ms apart, with no active thread and an empty queue;
            // any busy sample sets the count back to 0. So the wait lasts at least 15 ms, and a
            // task that hands off to another between samples is not missed.
            for (int stable = 0; stable < 3; ) {
                Thread.sleep(5);
                stable = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? stable + 1 : 0;
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static DaoSession session() {
        // A new session on each call, so values come from the database rather than from entities
        // an earlier session already holds.
        return ((FuelApplication) RuntimeEnvironment.getApplication()).getDaoMaster().newSession();
    }

    /**
     * Picks a drawer entry and returns the section it shows.
     */
    protected Fragment openSection(int position) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        // A null view with the position also used as the id; this reaches MainActivity's listener,
        // and idle lets the fragment commit apply.
        drawer.performItemClick(null, position, position);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens the screen the main activity asked for last; finish() hands its result back.
     */
    protected <T extends Activity> Screen<T> next(Class<T> type) {
        // Takes the oldest for-result start not yet taken, so each call to next reads the
        // following request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is passed along, so the screen sees the same extras it would get in
        // the app.
        return new Screen<>(Robolectric.buildActivity(type, request.intent).setup(), request.requestCode);
    }

    /**
     * Keeps the request code, so finish() returns the result to main under the code main asked
     * with.
     */
    protected class Screen<T extends Activity> {
        public final ActivityController<T> controller;
        public final T activity;
        private final int requestCode;

        Screen(ActivityController<T> controller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.requestCode = requestCode;
        }

        public void finish() {
            // Lets the screen's own work finish before its result is read.
            idle();
            shadowOf(main).callOnActivityResult(requestCode, shadowOf(controller.get()).getResultCode(),
                    shadowOf(controller.get()).getResultIntent());
            // Lets the main activity's reaction, such as reloading a list, complete before the
            // test checks it.
            idle();
        }
    }

    /**
     * Types into a field as a user does: it takes the focus first.
     */
    protected static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String rowText(ListView list, int position, int id) {
        // getChildAt counts from the first visible row, so this position matches the adapter
        // position only while the list shows its top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    protected static PopupWindow latestPopup() {
        // Null when no popup has been shown, which the tests use to check that nothing popped up.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Starts 100 days in the past; each event moves it one day on, so stored events keep their
     * creation order, the first one dated 99 days ago.
     */
    private long day = new Date().getTime() - 100L * 24 * 3600 * 1000;

    /**
     * The builder reads numbers from views as the forms hand them over; String.valueOf(20.0) gives
     * "20.0".
     */
    private static EditText text(double value) {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setText(String.valueOf(value));
        return text;
    }

    private static CheckBox check(boolean checked) {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setChecked(checked);
        return box;
    }

    /**
     * A new event dated a day after the one made before, with the parts every event form saves;
     * buildAndSaveAll() stores it as the form does.
     */
    private EventBuilder event(Event event, DaoSession session, double odometer, double total) {
        // Advances the shared day before using it, so no two events share a date.
        event.setDate(new Date(day += 24 * 3600 * 1000));
        return new EventBuilder(event, event.getCurrency(), SettingsUtil.instance(RuntimeEnvironment.getApplication()))
                .withDaoSession(session)
                .withOdometer(text(odometer), 1)
                .withVehicle(event.getVehicle())
                .withCategory(event.getCategory())
                .withDescription("")
                .withTotalPrice(text(total));
    }

    private static Event newEvent(DaoSession session, Vehicle vehicle, long categoryId, String currency) {
        // Loads the vehicle and category in the same session the builder saves with, so the new
        // event's relations belong to that session.
        return EntitiesFactory.instance().newEvent(session.getVehicleDao().load(vehicle.getId()),
                session.getCategoryDao().load(categoryId), currency);
    }

    protected Event saveEvent(Vehicle vehicle, long categoryId, String currency, double odometer, double total) {
        DaoSession session = session();
        Event event = newEvent(session, vehicle, categoryId, currency);
        event(event, session, odometer, total).buildAndSaveAll();
        return event;
    }

    protected Event refuel(Vehicle vehicle, FuelType type, double odometer, double partial, double amount,
                           int amountUnit, double price, boolean full, boolean missed) {
        DaoSession session = session();
        // Category 1 is the first seeded category, the refuel one. The total is amount times
        // price, so 20 at 5 gives 100.
        Event event = newEvent(session, vehicle, 1, "en-US");
        event(event, session, odometer, amount * price)
                .withPartialOdometer(text(partial), 1)
                .withAmountOfFuel(text(amount), amountUnit)
                .withUnitPrice(text(price))
                .withFullRefuelling(check(full))
                .withMissed(check(missed))
                .withFuelType(type)
                .buildAndSaveAll();
        return event;
    }

    /**
     * Drags a list row sideways over most of its width.
     */
    protected static void swipe(ListView list, int position) {
        idle();
        // Turns the adapter position into a child index by subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down at x 10, moves to 60 and to half the width, up at 90% of it, each event 10 ms after
        // the last, all along the row's vertical middle.
        float[] xs = {10, 60, row.getWidth() * 0.5f, row.getWidth() * 0.9f};
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last an up, and the ones between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }
}
