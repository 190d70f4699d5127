/*
 * Lists the user's vehicles in a swipe-to-dismiss EnhancedListView and opens EditVehicleActivity
 * to add or edit one. Data flows from a VehiclesLoader, run through the activity's loader manager,
 * into SampleAdapter in onLoadFinished. A reload is forced after creation, on every resume and
 * after a non-cancelled edit result. Dismissing a row removes it from the adapter at once and undo
 * puts it back; only when the undo is discarded is the vehicle marked inactive and saved. Rows
 * show a picture decoded in a background task and cached by picture id, plus the description and
 * the odometer reading in the chosen distance unit.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.activities.EditVehicleActivity;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Picture;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.loaders.Loaders;
import pl.selronia.fuelmemories.app.loaders.VehiclesLoader;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;

/**
 * Fragment wyświetlajacy pojazdy użytkownika
 */
public class VehiclesListFragment extends DaoExistibleListFragment implements DaoExistible, LoaderManager.LoaderCallbacks<List<Vehicle>> {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ADD_VEHICLE = 100;
    private static final int EDIT_VEHICLE = 101;

    private SampleAdapter adapter;
    private Loader<List<Vehicle>> loader;
    /**
     * Both are set in prepareActivity and read by SampleAdapter.getView for the odometer text.
     */
    private DistanceUtil distanceUtil;
    private SettingsUtil settingsUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // id comes from SampleAdapter.getItemId, so it is the vehicle id; only a positive id opens
        // the editor, passed as the "id" extra.
        if (id > 0) {
            Intent intent = new Intent(getActivity(), EditVehicleActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, EDIT_VEHICLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before initLoader, since onLoadFinished writes the results into
        // it.
        prepareActivity();
        // Uses the activity's loader manager, so the loader under Loaders.VEHICLES is shared at
        // activity level; forceLoad then starts a query at once.
        loader = getActivity().getSupportLoaderManager().initLoader(
                Loaders.VEHICLES.getLoaderId(),
                null,
                this);
        loader.forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment comes back to the foreground, so changes made elsewhere
        // are listed; on first start this follows the load requested in onActivityCreated.
        if (loader != null) loader.forceLoad();
    }


    private void prepareActivity() {
        distanceUtil = DistanceUtil.instance();
        settingsUtil = SettingsUtil.instance(getActivity());
        adapter = new SampleAdapter(getActivity());
        setListAdapter(adapter);

        EnhancedListView listView = (EnhancedListView) getListView();
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                // The row vanishes at once, but the vehicle is only changed in the database if the
                // undo is discarded. SampleAdapter.remove also drops its cached bitmap.
                final Vehicle item = adapter.getItem(position);
                adapter.remove(item);
                return new EnhancedListView.Undoable() {
                    @Override
                    public void undo() {
                        // Puts the vehicle back at the position it was swiped from.
                        adapter.insert(item, position);
                    }

                    @Override
                    public String getTitle() {
                        return String.format(getString(R.string.archived), item.getName());
                    }

                    @Override
                    public void discard() {
                        // Archives rather than deletes: the vehicle is kept with isActive false
                        // and written through insertOrReplace in a new DAO session.
                        item.setIsActive(false);
                        VehiclesListFragment.this.getDao().newSession().getVehicleDao().insertOrReplace(item);
                    }
                };
            }
        });

        // Swipes in both directions dismiss a row, and undo is offered in a collapsed popup.
        listView.enableSwipeToDismiss();
        listView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
        listView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(getActivity(), EditVehicleActivity.class);
            startActivityForResult(intent, ADD_VEHICLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // obsługa powrotu z EditVehicle
        if (resultCode != Activity.RESULT_CANCELED) {
            // A cancelled result is ignored entirely, including the super call; any other result
            // from adding or editing reloads the list.
            switch (requestCode) {
                case ADD_VEHICLE:
                case EDIT_VEHICLE:
                    loader.forceLoad();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only the R.menu.vehicles items remain.
        menu.clear();
        inflater.inflate(R.menu.vehicles, menu);
    }

    @Override
    public Loader<List<Vehicle>> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; every loader built here queries vehicles through getDao().
        return new VehiclesLoader(getActivity(), getDao());
    }

    @Override
    public void onLoadFinished(Loader<List<Vehicle>> loader, List<Vehicle> data) {
        // Replaces the whole list. clear also empties the picture cache, so pictures are decoded
        // again after each load.
        adapter.clear();
        for (Vehicle v : data) {
            adapter.add(v);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Vehicle>> loader) {
        adapter.clear();
    }

    /**
     * Adapter listy pojazdów
     */
    public class SampleAdapter extends ArrayAdapter<Vehicle> {

        // bitmaps keyed by picture id, written by the picture tasks and read on the UI thread
        Map<Long, Bitmap> picturesCache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());

        /**
         * Resource id 0 is passed because getView inflates its own rows.
         */
        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public long getItemId(int position) {
            // Returns the vehicle's database id, which onListItemClick receives as its id.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Vehicle item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vehicle_element, null);
            }

            ImageView imageViewPicture = (ImageView) convertView.findViewById(R.id.imageViewPicture);
            // A cached bitmap is shown at once. Otherwise a background task loads and decodes it.
            // The tag names the picture the row wants now, so a late task for the row's earlier
            // vehicle leaves it alone.
            imageViewPicture.setTag(item.getPictureId());
            if (item.getPictureId() != null) {
                imageViewPicture.setVisibility(View.VISIBLE);
                Bitmap bitmap = null;
                // A key present with a null value still leads to the background task below.
                if (picturesCache.containsKey(item.getPictureId())) {
                    bitmap = picturesCache.get(item.getPictureId());
                    imageViewPicture.setImageBitmap(bitmap);
                }
                if (bitmap == null && item.getPictureId() != null) {
                    BitmapWorkerTask task = new BitmapWorkerTask(imageViewPicture, picturesCache);
                    task.execute(item.getPictureId());
                }
            } else {
                imageViewPicture.setVisibility(View.GONE);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.textViewVehicleName);
            TextView tvOdometer = (TextView) convertView.findViewById(R.id.textViewVehicleStats);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.textViewVehicleDesc);
            tvName.setText(item.getName());
            // ustawienie tekstu w tvDesc
            String vehicleDesc = String.format("%s %s", item.getLicensePlate(), item.getDescription()).trim();
            // The plate and description are joined by a space and trimmed, so plate "ABC 123" with
            // an empty description gives "ABC 123". The description line is hidden only when this
            // text is empty and a picture is shown; with no picture an empty description stays
            // visible.
            if (TextUtils.isEmpty(vehicleDesc) && imageViewPicture.getVisibility() == View.VISIBLE) {
                tvDesc.setText(null);
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setText(vehicleDesc);
                tvDesc.setVisibility(View.VISIBLE);
            }
            // ustawienie stanu licznika
            Distance vehiclesOdometer = distanceUtil.getDistance(item.getOdometers(), settingsUtil.getDistanceUnit());
            // DistanceUtil is asked for a Distance from the vehicle's odometers in the unit chosen
            // in settings; a null result hides the odometer line.
            if (vehiclesOdometer != null) {

                // Rounds to a whole number, e.g. 12345.6 becomes "12346".
                String preparedOdometer = String.format("%.0f", vehiclesOdometer.getValue());

                // group digits in threes separated by spaces
                StringBuffer sb = new StringBuffer();
                // Walks the digits from the right and inserts a space after every third one, except
                // before the first digit, so "1234567" becomes "1 234 567".
                for (int i = 1; i <= preparedOdometer.length(); i++) {
                    sb.insert(0, preparedOdometer.charAt(preparedOdometer.length() - i));
                    // For "123456": at i=3 a space goes in since 3 < 6, and at i=6 none goes in
                    // since i equals the length, giving "123 456".
                    if (i % 3 == 0 && i < preparedOdometer.length()) sb.insert(0, " ");
                }

                String symbol = getString(settingsUtil.getDistanceUnitSymbolResource());
                // R.string.mileage takes the grouped number and the unit symbol as its two
                // arguments.
                preparedOdometer = getString(R.string.mileage, sb.toString(), symbol);
                tvOdometer.setText(preparedOdometer);
                tvOdometer.setVisibility(View.VISIBLE);
            } else {
                tvOdometer.setText(null);
                tvOdometer.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void remove(Vehicle object) {
            // Drops the vehicle's cached bitmap too, so a dismissed row frees its picture.
            picturesCache.remove(object.getPictureId());
            super.remove(object);
        }

        @Override
        public void clear() {
            // Empties the cache along with the list, so pictures are not kept across reloads.
            picturesCache.clear();
            super.clear();
        }

        /**
         * Loads one picture by id off the UI thread, decodes its bytes into a Bitmap and stores it
         * in the shared cache. It then shows the bitmap in the row's ImageView if the row still
         * wants it.
         */
        class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
            /**
             * Weak, so a pending task does not keep a row view alive; stays null when no view was
             * given.
             */
            private WeakReference<ImageView> imageViewReference = null;
            private Long pictureId = 0L;
            private Map<Long, Bitmap> cache;
            // Taken on the UI thread, so the task still reaches the database after the screen is left.
            private final DaoMaster dao = getDao();

            public BitmapWorkerTask(ImageView imageView, Map<Long, Bitmap> cache) {
                if (imageView != null) imageViewReference = new WeakReference<ImageView>(imageView);
                this.cache = cache;
            }

            @Override
            protected Bitmap doInBackground(Long... params) {
                // Set on the background thread and read later in onPostExecute to match against
                // the view's tag.
                pictureId = params[0];
                Bitmap bitmap;
                // Another task may have cached the bitmap since getView checked.
                if (cache != null && cache.get(pictureId) != null) {
                    // we have get our bitmap
                    bitmap = cache.get(pictureId);
                } else {
                    // we have to load our bitmap
                    Picture picture = dao.newSession().getPictureDao().load(pictureId);
                    if (picture != null) {
                        ByteArrayInputStream input = new ByteArrayInputStream(picture.getData());
                        bitmap = BitmapFactory.decodeStream(input);
                        // A failed decode stores null, which getView treats as missing and loads
                        // again.
                        cache.put(pictureId, bitmap);
                    } else {
                        bitmap = null;
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (imageViewReference != null && bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    // The tag check skips a view that getView has since rebound to another
                    // picture; Long.equals also fails against a null tag.
                    if (imageView != null && pictureId.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                        // Fades the picture in from transparent to opaque over 500 ms, slowing
                        // toward the end.
                        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
                        fadeImage.setDuration(500);
                        fadeImage.setInterpolator(new DecelerateInterpolator());
                        imageView.startAnimation(fadeImage);
                    }
                }
            }
        }
    }
}
