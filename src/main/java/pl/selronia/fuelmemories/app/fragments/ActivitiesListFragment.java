/*
 * Shows one vehicle's events in a swipe-to-dismiss list, with a footer of add buttons that slides
 * away as the list scrolls down and comes back as it scrolls up. onCreateView must run before
 * onActivityCreated, because onActivityCreated wires the footer buttons that onCreateView looks
 * up. onActivityCreated then starts the events loader, whose results onLoadFinished copies into
 * SampleAdapter. Choosing a vehicle in the options-menu spinner, or coming back from an add or
 * edit, forces that loader to reload. A dismissed row leaves only the adapter until its undo
 * expires; then the event is archived in the database and the vehicle's odometer is recomputed.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.adapters.VehiclesSpinnerLoadableAdapter;
import pl.selronia.fuelmemories.app.db.Amount;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.OdometerFactory;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.listeners.EventActionListener;
import pl.selronia.fuelmemories.app.listview.QuickReturnListView;
import pl.selronia.fuelmemories.app.loaders.EventsLoader;
import pl.selronia.fuelmemories.app.loaders.Loaders;
import pl.selronia.fuelmemories.app.loaders.LoadersFactory;
import pl.selronia.fuelmemories.app.statistics.StatisticType;
import pl.selronia.fuelmemories.app.statistics.StatisticUnit;
import pl.selronia.fuelmemories.app.statistics.fuel.converter.FuelConsumptionConverter;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;
import pl.selronia.fuelmemories.app.utils.ResourcesUtil;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;
import pl.selronia.fuelmemories.app.utils.impl.AppCurrencyParser;
import pl.selronia.fuelmemories.app.utils.impl.AppNumberParser;

public class ActivitiesListFragment extends DaoExistibleListFragment implements LoaderManager.LoaderCallbacks<List<Event>> {

    /**
     * Request codes for adding and editing an event; onActivityResult treats both alike and
     * reloads the events when they return without a cancel.
     */
    public static final int EDIT_EVENT = 1;
    public static final int ADD_EVENT = 2;

    /**
     * States of the quick-return footer, switched by onScroll as the list's computed scroll offset
     * changes.
     */
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    private static final int STATE_EXPANDED = 3;
    private QuickReturnListView mListView;
    private TranslateAnimation anim;
    private LinearLayout mQuickReturnView;
    /**
     * Footer height in pixels, read on each global layout; onScroll uses it as the distance before
     * the footer counts as off screen.
     */
    private int mQuickReturnHeight;

    private int rawY;
    private int mState = STATE_ONSCREEN;
    /**
     * Scroll offset the footer is measured from: while off screen it follows the deepest offset
     * reached, and while returning it anchors the translation.
     */
    private int mMinRawY = 0;
    private int mScrollY;
    private EventsLoader eventsLoader;
    private EventActionListener eventActionListener;
    private Spinner menuSpinner;
    private boolean noAnimation;
    private SampleAdapter adapter;
    private VehiclesSpinnerLoadableAdapter vehiclesSpinnerAdapter;
    /**
     * Set only when a spinner item is selected, so it stays null until then; discard then skips
     * the odometer update.
     */
    private Vehicle currentVehicle;
    private View mFuelActionToTake;
    private View mServiceActionToTake;
    private View mOtherActionToTake;
    /**
     * Maps an image symbol name to its drawable resource id and holds up to 10 entries; every
     * BitmapWorkerTask shares it.
     */
    private LruCache<String, Integer> iconsCache;
    /**
     * Unit and locale settings are read once in onActivityCreated and reused for every row bind,
     * so a change shows only after that method runs again.
     */
    private int distanceUnit;
    private String distanceLabel;
    private Locale currentLocale;
    private int fuelAmountUnit;
    private String fuelAmountLabel;
    private FuelConsumptionConverter fuelConsumptionConverter;
    private SettingsUtil settingsUtil;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // SampleAdapter.getItemId returns the event's id, so only positive ids lead to a database
        // load; any other id is ignored.
        if (id > 0) {
            // The event is read again from a new session rather than taken from the adapter, so
            // the editor gets the stored row.
            Event event = getDao().newSession().getEventDao().loadByRowId(id);

            eventActionListener.callEditEvent(event);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing the menu first stops repeated menu creation from stacking a second copy of the
        // items.
        menu.clear();
        inflater.inflate(R.menu.activities, menu);

        final MenuItem item = menu.findItem(R.id.menu_spinner);
        // The adapter and listener are set up on each new spinner that a menu creation brings.
        if (menuSpinner != MenuItemCompat.getActionView(item)) {
            menuSpinner = (Spinner) MenuItemCompat.getActionView(item);
            menuSpinner.setAdapter(vehiclesSpinnerAdapter);
            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // A selection that arrives while the fragment is detached or hidden is
                    // dropped, leaving the loader filter and currentVehicle unchanged.
                    if (isAdded() && isVisible()) {
                        final Vehicle v = (Vehicle) adapterView.getItemAtPosition(position);
                        // The loader's vehicle filter is set before forceLoad, so the reload
                        // returns only this vehicle's events through onLoadFinished.
                        eventsLoader.setVehicleId(v.getId());
                        eventsLoader.forceLoad();

                        // Remembered for discard, which recomputes this vehicle's odometer after
                        // an event is archived.
                        currentVehicle = v;
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // A cancelled add or edit reloads nothing and skips the superclass call.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Other request codes reload nothing and only reach the superclass.
        switch (requestCode) {
            case EDIT_EVENT:
            case ADD_EVENT:
                eventsLoader.forceLoad();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache is built before the adapter, because every getView hands it to its icon task.
        iconsCache = new LruCache<String, Integer>(10);
        mListView = (QuickReturnListView) getListView();
        adapter = new SampleAdapter(getActivity());
        setListAdapter(adapter);

        // The listener runs on every layout pass, so the footer height and the list's scroll data
        // stay current after size changes.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ActivitiesListViewLayoutListener());

        mListView.setOnScrollListener(new ActivitiesListViewOnScrollListener());

        final EnhancedListView listView = (EnhancedListView) getListView();

        // The loader belongs to the activity's LoaderManager, so initLoader hands back an existing
        // loader with this id instead of building a second one; the cast relies on the factory
        // returning an EventsLoader.
        eventsLoader = (EventsLoader) getActivity().getSupportLoaderManager().initLoader(Loaders.EVENTS.getLoaderId(), null, this);
        adapter.clear();

        // No vehicle filter is set until the spinner selects one.
        eventsLoader.setVehicleId(null);

        // The listener needs the loader, so it is built only after initLoader. The three footer
        // views come from onCreateView and would be null if that had not run.
        eventActionListener = new EventActionListener(eventsLoader, this);
        mFuelActionToTake.setOnClickListener(eventActionListener);
        mServiceActionToTake.setOnClickListener(eventActionListener);
        mOtherActionToTake.setOnClickListener(eventActionListener);

        // Swipes in both directions dismiss a row. The collapsed undo popup hides after 2000 ms,
        // and after that the Undoable's discard makes the archive permanent.
        listView.setDismissCallback(new ActivitiesListOnDismissCallback());
        listView.enableSwipeToDismiss();
        listView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
        listView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP);
        listView.setUndoHideDelay(2000);
        listView.setRequireTouchBeforeDismiss(false);


        // Settings are copied into fields here so getView does not have to query them for each
        // row.
        settingsUtil = SettingsUtil.instance(getActivity());

        distanceUnit = settingsUtil.getDistanceUnit();
        distanceLabel = getString(settingsUtil.getDistanceUnitSymbolResource());
        currentLocale = settingsUtil.getCurrentLocale();
        fuelAmountUnit = settingsUtil.getFuelAmountUnit();
        fuelAmountLabel = getString(settingsUtil.getFuelAmountSymbolResource());

        fuelConsumptionConverter = new FuelConsumptionConverter(getActivity());
        // The spinner adapter must exist before the options menu is created, which is why
        // setHasOptionsMenu comes after it.
        vehiclesSpinnerAdapter = new VehiclesSpinnerLoadableAdapter(this);
        vehiclesSpinnerAdapter.initLoader();

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout parameters are not taken from
        // the container.
        View view = inflater.inflate(R.layout.activities_fragment, null);
        mQuickReturnView = (LinearLayout) view.findViewById(R.id.footer);

        mFuelActionToTake = mQuickReturnView.findViewById(R.id.ivFuel);
        mServiceActionToTake = mQuickReturnView.findViewById(R.id.ivService);
        mOtherActionToTake = mQuickReturnView.findViewById(R.id.ivOther);

        return view;
    }

    @Override
    public Loader<List<Event>> onCreateLoader(final int id, final Bundle args) {
        // The factory builds the events loader over this fragment's DAO. onActivityCreated casts
        // the result to EventsLoader.
        return LoadersFactory.instance().getLoader(getActivity(), getDao(), Loaders.EVENTS, Event.class);
    }

    @Override
    public void onLoadFinished(final Loader<List<Event>> loader, final List<Event> data) {
        // The whole list is replaced on each load. ArrayAdapter notifies the list after every add
        // by default.
        adapter.clear();

        for (final Event v : data) {
            adapter.add(v);
        }
    }

    @Override
    public void onLoaderReset(final Loader<List<Event>> loader) {
        // Emptying the adapter drops its references to the data of the loader being reset.
        adapter.clear();
    }

    private class ActivitiesListOnDismissCallback implements EnhancedListView.OnDismissCallback {

        @Override
        public EnhancedListView.Undoable onDismiss(final EnhancedListView enhancedListView, final int position) {
            // Remove the item from the adapter
            final Event activity = adapter.getItem(position);
            // Only the adapter loses the event here; the database keeps it unchanged until discard
            // runs.
            adapter.remove(activity);

            // return an Undoable implementing every method
            return new ActivitiesListUndoable(activity, position);
        }
    }

    /**
     * Holds a dismissed event and its former row index, so undo can put it back and discard can
     * archive it.
     */
    private class ActivitiesListUndoable extends EnhancedListView.Undoable {
        
        private final Event activity;
        private final int position;

        public ActivitiesListUndoable(final Event activity, final int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void undo() {
            // Reinsert item to list

            adapter.insert(activity, position);
        }

        @Override
        public String getTitle() {
            // The undo popup names the category of the archived event.
            return getString(R.string.archived, activity.getCategory().getName());
        }

        @Override
        public void discard() {
            // The event is archived, not deleted: the row is written back through a new session
            // with isActive false.
            activity.setIsActive(false);
            DaoSession session = getDao().newSession();

            session.getEventDao().insertOrReplace(activity);
            // With the event archived, the vehicle's odometer is taken from the latest event that
            // is still found for it.
            setVehicleOdometerFromLastActiveEvent(session);
        }

        private void setVehicleOdometerFromLastActiveEvent(DaoSession session) {
            // With no selected vehicle, no last event, a null odometer list or an empty one, the
            // vehicle's odometer is left as it was.
            if (currentVehicle != null) {
                Event lastEventForVehicle = OdometerFactory.instance().withDaoSession(session)
                        .findLastEventForVehicle(currentVehicle);
                if (lastEventForVehicle != null && lastEventForVehicle.getOdometers() != null) {
                    Distance distance = null;
                    if (lastEventForVehicle.getOdometers().size() > 0) {
                        // Only the first odometer entry of the last event is used.
                        distance = lastEventForVehicle.getOdometers().get(0);
                    }
                    if (distance != null) {
                        OdometerFactory.instance().withDaoSession(session)
                                .setOdometerOnVehicleFromEvent(currentVehicle, distance, lastEventForVehicle);
                    }
                }
            }
        }
    }

    private class ActivitiesListViewOnScrollListener implements AbsListView.OnScrollListener {

        @SuppressLint("NewApi")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The offset is recomputed on every scroll callback and stays 0 while the list cannot
            // compute it.
            mScrollY = 0;
            int translationY = 0;
            if (mListView.scrollYIsComputed()) {
                mScrollY = mListView.getComputedScrollY();
            }

            // Example with a footer height of 100. On screen, offset 150 passes 100, so the state
            // turns off screen with mMinRawY 150. Scrolling on to 300 raises mMinRawY to 300;
            // going back to 280 turns it to returning. At 270 the translation is (270-300)+100 =
            // 70, and at 200 it is 0. At 190 it would be -10, so it stays 0 and mMinRawY moves to
            // 290, leaving the footer fully shown.
            int rawY = mScrollY;

            switch (mState) {
                case STATE_OFFSCREEN:
                    if (rawY >= mMinRawY) {
                        mMinRawY = rawY;
                    } else {
                        mState = STATE_RETURNING;
                    }
                    translationY = rawY;
                    break;

                case STATE_ONSCREEN:
                    // While on screen, the footer moves by the full scroll offset, and it counts
                    // as off screen once the offset passes its own height.
                    if (rawY > mQuickReturnHeight) {
                        mState = STATE_OFFSCREEN;
                        mMinRawY = rawY;
                    }
                    translationY = rawY;
                    break;

                case STATE_RETURNING:
                    translationY = (rawY - mMinRawY) + mQuickReturnHeight;
                    System.out.println(translationY);
                    if (translationY < 0) {
                        translationY = 0;
                        mMinRawY = rawY + mQuickReturnHeight;
                    }

                    // At the top of the list the footer is always put back fully on screen.
                    if (rawY == 0) {
                        mState = STATE_ONSCREEN;
                        translationY = 0;
                    }

                    // Scrolling down again while returning pushes the footer past its height, so
                    // it counts as off screen again from this offset.
                    if (translationY > mQuickReturnHeight) {
                        mState = STATE_OFFSCREEN;
                        mMinRawY = rawY;
                    }
                    break;
                default:
                    break;
            }

            /** this can be used if the build is below honeycomb **/
            if (Build.VERSION.SDK_INT <= 11) {
                // A zero-length translate animation with fillAfter keeps the footer at the new
                // offset on API levels that take this branch, where setTranslationY is not used.
                anim = new TranslateAnimation(0, 0, translationY, translationY);
                anim.setFillAfter(true);
                anim.setDuration(0);
                mQuickReturnView.startAnimation(anim);
            } else {
                mQuickReturnView.setTranslationY(translationY);
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    private class ActivitiesListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The height is 0 before the first layout, so scrolls before it compare against 0.
            mQuickReturnHeight = mQuickReturnView.getHeight();
            mListView.computeScrollY();
        }
    }

    /**
     * Class holding Views representing single list item
     *
     */
    static class ViewHolder {
        private ImageView picture;
        private TextView title;
        private TextView description;
        private TextView dayMonthYear;
        private TextView day;
        private TextView odometer;

        public ImageView getPicture() {
            return picture;
        }

        public void setPicture(ImageView picture) {
            this.picture = picture;
        }

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public TextView getDescription() {
            return description;
        }

        public void setDescription(TextView description) {
            this.description = description;
        }

        public TextView getDayMonthYear() {
            return dayMonthYear;
        }

        public void setDayMonthYear(TextView dayMonthYear) {
            this.dayMonthYear = dayMonthYear;
        }

        public TextView getDay() {
            return day;
        }

        public void setDay(TextView day) {
            this.day = day;
        }

        public TextView getOdometer() {
            return odometer;
        }

        public void setOdometer(TextView odometer) {
            this.odometer = odometer;
        }
    }

    /**
     * ArrayAdapter of events used with an EnhancedListView to support undo
     * of dismissed list items.
     *
     */
    public class SampleAdapter extends ArrayAdapter<Event> {

        public SampleAdapter(final Context context) {
            super(context, 0);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are event ids; onListItemClick loads the event by this id.
            return getItem(position).getId();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            final Event event = getItem(position);
            View rowView = convertView;
            // A new row is inflated only when no recycled view is given; its child views are
            // looked up once and kept in the row's tag.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.event_element, null);

                holder = new ViewHolder();

                holder.setPicture((ImageView) rowView.findViewById(R.id.imageViewPicture));
                holder.setTitle((TextView) rowView.findViewById(R.id.textViewName));
                holder.setDescription((TextView) rowView.findViewById(R.id.textViewDescription));
                holder.setDay((TextView) rowView.findViewById(R.id.dateDay));
                holder.setDayMonthYear((TextView) rowView.findViewById(R.id.dateMonthYear));
                holder.setOdometer((TextView) rowView.findViewById(R.id.textViewOdo));

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // With no context, the row is returned without being bound to the event.
            if (getContext() == null) {
                return rowView;
            }

            // An empty image symbol clears the picture so a recycled row does not keep the
            // previous row's icon. The tag names the icon the row wants now, so a late task for
            // the row's earlier event leaves it alone.
            holder.getPicture().setTag(event.getCategory().getImageSymbol());
            if (!TextUtils.isEmpty(event.getCategory().getImageSymbol())) {
                // A new task starts on every bind; the shared cache spares a repeated name lookup
                // when it already holds the symbol.
                new BitmapWorkerTask(holder.getPicture(), getContext(), iconsCache).execute(event.getCategory().getImageSymbol());
            } else {
                holder.getPicture().setImageBitmap(null);
            }

            final Date date = event.getDate();
            final Calendar instance = Calendar.getInstance();
            instance.setTime(date);

            // Calendar months count from 0, so month index 2 becomes 3 and prints as "03."
            // followed by the year. Days are not padded.
            final int month = instance.get(Calendar.MONTH) + 1;
            holder.getDay().setText("" + instance.get(Calendar.DAY_OF_MONTH));
            if (month < 10) {
                holder.getDayMonthYear().setText("0" + month + "." + instance.get(Calendar.YEAR));
            } else {
                holder.getDayMonthYear().setText("" + month + "." + instance.get(Calendar.YEAR));
            }

            // The odometer is converted to the user's distance unit; a value of 0 leaves the
            // odometer text empty instead of printing "0".
            Distance distance = DistanceUtil.instance().getDistance(event.getOdometers(), distanceUnit);

            final StringBuffer odometerVal = new StringBuffer();
            Double distanceValue = distance.getValue();

            if (distanceValue != 0) {
                odometerVal.append(AppNumberParser.instance().format(distanceValue, currentLocale));
                odometerVal.append(" " + distanceLabel);
                holder.getOdometer().setText(odometerVal);
            } else {
                holder.getOdometer().setText("");
            }

            // Each event's expense is formatted in the locale of that event's own currency, not
            // the app locale.
            String expense = AppCurrencyParser.instance().format(event.getTotalExpense(), SettingsUtil.instance(getContext()).getLocale(event.getCurrency()));
            // category type 1 is fuel, 2 is service
            if (event.getCategory().getType() == 1 && event.getFuelType() != null) {
                // The fuel title is set only when the stored fuel type maps to a FuelType.
                FuelType fuelTypeForType = FuelType.fuelTypeForType(event.getFuelType());
                if (fuelTypeForType != null) {
                    String fuelType = getContext().getString(fuelTypeForType.getLabelResource());

                    holder.getTitle().setText(fuelType + " " + expense);
                }
            } else if (event.getCategory().getType() == 2) {

                // A service category's name symbol is resolved as a string resource name, so the
                // title follows the app language.
                String title = getContext().getString(ResourcesUtil.instance().getResourceIdByName(getContext(),
                        event.getCategory().getNameSymbol(), ResourcesUtil.STRING));

                holder.getTitle().setText(title + " " + expense);

            } else {
                holder.getTitle().setText(event.getCategory().getName() + " " + expense);
            }
            // The description is built around the event's text. Example: text "Trip" with a fuel
            // amount of 40.0 becomes "40.0 <unit> | Trip", and any fill-up consumption goes after
            // it.
            StringBuffer descriptionBuffer = new StringBuffer();
            descriptionBuffer.append(event.getDescription());
            List<Statistics> statistics = event.getStatistics();

            final Amount fuelAmount = FuelUtil.instance().getFuelAmount(event.getFuelAmounts(), fuelAmountUnit);
            if (fuelAmount != null && fuelAmount.getValue() > 0) {
                descriptionBuffer.insert(0, fuelAmount.getValue() + " " + fuelAmountLabel + " | ");
            }
            if (statistics != null) {
                for (Statistics stat : statistics) {
                    // Only fuel fill-up statistics are shown; their value is converted to the
                    // user's consumption unit before formatting.
                    StatisticType statType = StatisticType.fromDbType(stat.getStatType());
                    switch (statType) {
                        case EVENT_FUEL_FILL_UP:
                            final String consumption = AppNumberParser.instance().format(
                                    fuelConsumptionConverter.convertConsumption(stat.getValue()), currentLocale);
                            final StatisticUnit unit = settingsUtil.getFuelConsumptionUnit();
                            descriptionBuffer.append(" ").append(consumption).append(" ").append(unit.getLabel());
                            break;
                        default:
                            break;
                    }
                }
            }
            holder.getDescription().setText(descriptionBuffer.toString());

            return rowView;
        }

    }

    /**
     * Background task resolving drawable resource ids from resource names,
     * caching the results.
     *
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Integer> {
        /**
         * Stays null when no image view is given, and onPostExecute then does nothing.
         */
        private WeakReference<ImageView> imageViewReference = null;
        private final LruCache<String, Integer> iconsCache;
        private final Context context;
        /**
         * Set in doInBackground and compared in onPostExecute with the image view's tag, which
         * getView sets to the symbol the row wants now.
         */
        private String resourceByName;

        public BitmapWorkerTask(ImageView imageView, Context ctx, final LruCache<String, Integer> iconsCache) {
            if (imageView != null) {
                // Use a WeakReference to ensure the ImageView can be garbage collected
                imageViewReference = new WeakReference<ImageView>(imageView);
            }
            this.iconsCache = iconsCache;
            context = ctx;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Only the first name is used; getView passes a single non-empty symbol.
            resourceByName = params[0];
            // LruCache synchronizes its methods, so tasks may read and fill it from worker
            // threads; two tasks missing on the same name both resolve it and store the same
            // result.
            Integer bitmapId = iconsCache.get(resourceByName);
            if (bitmapId == null) {
                bitmapId = ResourcesUtil.instance().getResourceIdByName(context, resourceByName, ResourcesUtil.DRAWABLE);

                iconsCache.put(resourceByName, bitmapId);
            }

            return bitmapId;
        }

        @Override
        protected void onPostExecute(Integer bitmapId) {
            // Shows the icon only if the image view has not been garbage collected meanwhile and
            // still belongs to a row that wants this icon.
            if (imageViewReference != null && bitmapId != null) {
                ImageView imageView = imageViewReference.get();
                // A recycled row whose tag now names another symbol keeps its picture; the equals
                // call never sees a null name, because getView starts this task only with a
                // non-empty symbol.
                if (imageView != null && resourceByName.equals(imageView.getTag())) {
                    imageView.setImageDrawable(context.getResources().getDrawable(bitmapId));
                }
            }
        }

        private void doAnimation(ImageView imageView) {
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(800);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }
}
