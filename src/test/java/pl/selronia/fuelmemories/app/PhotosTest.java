/*
 * Exercises photos on the vehicle and event forms. The photo menu's items 0, 1 and 2 start the
 * camera, start the gallery pick and remove the photo. Results are fed back with receiveResult.
 * crop then runs the real CropImage screen on the intent the form started and hands its result
 * back. The tests check that the photo is stored as a Picture row, survives recreation, and shows
 * in list rows even when AsyncTask loads are held and run late. They also check that a removed
 * photo is deleted on save.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;
import pl.selronia.fuelmemories.app.activities.EditEventActivity;
import pl.selronia.fuelmemories.app.activities.EditVehicleActivity;
import pl.selronia.fuelmemories.app.contentprovider.InternalStorageContentProvider;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Picture;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;
import pl.selronia.fuelmemories.app.fragments.VehiclesListFragment;

public class PhotosTest extends AppTest {

    /**
     * A gallery URI that the content resolver shadow serves from registered bytes.
     */
    private static final Uri GALLERY_IMAGE = Uri.parse("content://media/external/images/1");

    /**
     * The tests compare the bytes of separate calls, so the same bitmap must encode to the same
     * JPEG each time.
     */
    private static byte[] image() {
        return image(300);
    }

    private static byte[] image(int width) {
        // A solid-colour bitmap 200 pixels high. Only its width varies between callers.
        Bitmap bitmap = Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static void photoMenu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(R.id.action_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Picks the image from the gallery and lets the crop screen cut it.
     */
    private static void pickFromGallery(Activity screen) {
        // The image is registered before the pick so the form can read it when it handles the
        // result.
        shadowOf(screen.getContentResolver()).registerInputStream(GALLERY_IMAGE, new ByteArrayInputStream(image()));
        photoMenu(screen, 1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The form answers the pick result by starting the crop screen, which crop takes next.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_IMAGE));
        crop(screen);
    }

    private static void crop(Activity screen) {
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // setup runs the crop screen's lifecycle, and its result code and intent are then passed
        // back to the form as if it had returned.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(),
                shadowOf(cropImage).getResultIntent());
    }

    @Test
    public void aVehiclePhotoFromTheGalleryIsCroppedStoredAndShown() {
        start();
        VehiclesListFragment vehicles = (VehiclesListFragment) openSection(1);
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);
        vehicles.getListView().performItemClick(null, 0, vehicle.getId());
        Screen<EditVehicleActivity> edit = next(EditVehicleActivity.class);
        ImageView photo = (ImageView) edit.activity.findViewById(R.id.imageViewVehicle);
        assertEquals(View.GONE, photo.getVisibility());
        pickFromGallery(edit.activity);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The cropped bitmap is twice as wide as it is high, from a 300 by 200 source.
        assertEquals(2 * cropped.getHeight(), cropped.getWidth());

        // Recreating the screen mimics a rotation, and the picked photo must still be shown.
        EditVehicleActivity rotated = edit.controller.recreate().get();
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.imageViewVehicle).getVisibility());
        shadowOf(rotated).clickMenuItem(R.id.action_save);
        edit.finish();

        vehicle = session().getVehicleDao().load(vehicle.getId());
        assertNotNull(vehicle.getPicture());
        // Saving writes the photo bytes into a Picture row linked to the vehicle.
        assertTrue(vehicle.getPicture().getData().length > 0);
        // Resuming the list by hand makes it reload, and idling lets the row's picture load
        // finish.
        vehicles.onResume();
        idle();
        ImageView row = (ImageView) vehicles.getListView().getChildAt(0).findViewById(R.id.imageViewPicture);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertNotNull(((BitmapDrawable) row.getDrawable()).getBitmap());

        vehicles.getListView().performItemClick(null, 0, vehicle.getId());
        EditVehicleActivity reopened = next(EditVehicleActivity.class).activity;
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.imageViewVehicle).getVisibility());
    }

    @Test
    public void withoutMountedStorageTheCameraWritesThroughTheProvider() throws Exception {
        // With external storage removed, the camera's output must point at
        // InternalStorageContentProvider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();
        openSection(1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        Screen<EditVehicleActivity> screen = next(EditVehicleActivity.class);
        EditVehicleActivity add = screen.activity;
        photoMenu(add, 0);
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        try (OutputStream out = add.getContentResolver().openOutputStream(output)) {
            out.write(image());
        }
        // Bytes written through the provider land in temp_photo.jpg in the app's files directory.
        assertArrayEquals(image(), java.nio.file.Files.readAllBytes(new File(add.getFilesDir(), "temp_photo.jpg").toPath()));
        // The camera returns no data, so the form reads the file it named as output before
        // starting the crop.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageViewVehicle).getVisibility());
        // removed, the photo stays gone when the screen turns
        photoMenu(add, 2);
        assertEquals(View.GONE, screen.controller.recreate().get().findViewById(R.id.imageViewVehicle).getVisibility());
    }

    /**
     * Runs queued tasks one at a time, idling after each so its completion work runs before the
     * next. Tasks queued meanwhile are run too, until none are left.
     */
    private static void runAll(List<Runnable> pending) {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
            idle();
        }
    }

    @Test
    public void vehicleRowsShowTheirOwnPictures() {
        // Each vehicle's name equals its picture's width, 100 + i, so a row's bitmap width shows
        // which picture it received.
        for (int i = 0; i < 20; i++) {
            Picture picture = new Picture(null, "u" + i, true, image(100 + i));
            session().getPictureDao().insert(picture);
            session().getVehicleDao().insert(new Vehicle(null, "v" + i, true, String.valueOf(100 + i), "", "", null, picture.getId()));
        }
        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks are queued instead of executed, so the test decides when each load finishes.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        start();
        openSection(1);
        // the screen is left while its pictures still wait to load
        openSection(2);
        // The loads for the list already left must finish without breaking the section now shown.
        runAll(pending);

        ListView list = ((VehiclesListFragment) openSection(1)).getListView();
        runAll(pending);
        // rows scrolled away and back get views whose earlier loads finish late
        list.scrollListBy(list.getHeight());
        list.scrollListBy(-list.getHeight());
        runAll(pending);
        // The check starts at child 1 of the visible rows.
        for (int i = 1; i < list.getChildCount(); i++) {
            Vehicle shown = (Vehicle) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            ImageView row = (ImageView) list.getChildAt(i).findViewById(R.id.imageViewPicture);
            // A matching width shows each row kept its own picture and not a late load started for
            // an earlier row in the same view.
            assertEquals(shown.getName(), String.valueOf(((BitmapDrawable) row.getDrawable()).getBitmap().getWidth()));
        }
    }

    @Test
    public void removedPhotosAreDeletedOnSaveAndUntouchedOnesAreNotRewritten() {
        Vehicle vehicle = session().getVehicleDao().loadAll().get(0);
        // refuel stores the event that the picture is then attached to.
        refuel(vehicle, FuelType.petrol, 1000, 1000, 40, 1, 5, true, false);
        Picture picture = new Picture(null, "u", true, image());
        session().getPictureDao().insert(picture);
        Event event = session().getEventDao().loadAll().get(0);
        event.setPictureId(picture.getId());
        session().getEventDao().update(event);
        ActivitiesListFragment activities = (ActivitiesListFragment) start().getSupportFragmentManager()
                .findFragmentById(R.id.container);

        activities.getListView().performItemClick(null, 0, event.getId());
        Screen<EditEventActivity> edit = next(EditEventActivity.class);
        assertEquals(View.VISIBLE, edit.activity.findViewById(R.id.imageView).getVisibility());
        shadowOf(edit.activity).clickMenuItem(R.id.action_save);
        edit.finish();
        // Saving with the photo untouched leaves the stored bytes identical.
        assertArrayEquals(image(), session().getPictureDao().load(picture.getId()).getData());

        activities.getListView().performItemClick(null, 0, event.getId());
        edit = next(EditEventActivity.class);
        // Item 2 removes the photo from the form.
        photoMenu(edit.activity, 2);
        assertEquals(View.GONE, edit.activity.findViewById(R.id.imageView).getVisibility());
        shadowOf(edit.activity).clickMenuItem(R.id.action_save);
        edit.finish();
        // After save, the Picture row is gone, the event's picture id is cleared, and the table is
        // empty.
        assertNull(session().getPictureDao().load(picture.getId()));
        assertNull(session().getEventDao().load(event.getId()).getPictureId());
        assertFalse(session().getPictureDao().count() > 0);
    }
}
