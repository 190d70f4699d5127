/*
 * Handles taps on the three add-event buttons and opens the event editor for new or existing
 * events. Nothing starts until the VehicleIdHolder returns a vehicle id. Each button resolves a
 * category id by querying CategoryDao, with the DaoMaster taken from the fragment through
 * DaoExistibleHelper, then passes vehicle and category ids to EditEventActivity. Every launch goes
 * through fragment.startActivityForResult with ADD_EVENT, so the result is delivered to the
 * fragment, not to its activity.
 */
package pl.selronia.fuelmemories.app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.activities.EditEventActivity;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.CategoryDao;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.fragments.ActivitiesListFragment;
import pl.selronia.fuelmemories.app.fragments.DaoExistible;
import pl.selronia.fuelmemories.app.fragments.DaoExistibleHelper;
import pl.selronia.fuelmemories.app.holders.VehicleIdHolder;

public class EventActionListener implements View.OnClickListener, DaoExistible {

    private VehicleIdHolder vehicleIdHolder;
    private Fragment fragment;

    public EventActionListener(VehicleIdHolder vehicleIdHolder, Fragment fragment) {
        this.vehicleIdHolder = vehicleIdHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Without a vehicle id no category query runs; the user only gets a toast.
        if (vehicleIdHolder.getVehicleId() == null) {
            Toast.makeText(fragment.getActivity(), R.string.add_vehicle_before_activity, Toast.LENGTH_SHORT).show();
        } else {
            // The ivFuel, ivService and ivOther buttons map to category types 1, 2 and 3 in the
            // methods below.
            switch (view.getId()) {
                case R.id.ivFuel:
                    callFillFuelActivity();
                    break;
                case R.id.ivService:
                    callServiceActivity();
                    break;
                case R.id.ivOther:
                    callUserVehicleEventActivity();
                    break;
            }
        }

    }

    private void callUserVehicleEventActivity() {
        // Keeps active, non-system categories of type 3, sorted by name. The list is final so the
        // dialog listener below can index into it.
        final List<Category> categories = getDao().newSession().getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Type.eq(3),
                        CategoryDao.Properties.IsActive.eq(1),
                        CategoryDao.Properties.System.notEq(1))
                .orderAsc(CategoryDao.Properties.Name)
                .build()
                .list();
        if (categories.size() == 0) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_defined_user_categories), Toast.LENGTH_SHORT).show();
        } else if (categories.size() == 1) {
            Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
            intent.putExtra(EditEventActivity.VEHICLE_ID, vehicleIdHolder.getVehicleId());
            intent.putExtra(EditEventActivity.CATEGORY_ID, categories.get(0).getId());
            fragment.startActivityForResult(intent, ActivitiesListFragment.ADD_EVENT);
        } else {
            // Titles are added in list order, so dialog index which matches categories.get(which).
            List<String> categoryTitles = new ArrayList<>();
            for (Category c : categories) {
                categoryTitles.add(c.getName());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.choose_activity)
                    .setItems(categoryTitles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Skipping -1 keeps categories.get from getting a negative index.
                            if (which != -1) {
                                Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
                                intent.putExtra(EditEventActivity.VEHICLE_ID, vehicleIdHolder.getVehicleId());
                                intent.putExtra(EditEventActivity.CATEGORY_ID, categories.get(which).getId());
                                fragment.startActivityForResult(intent, ActivitiesListFragment.ADD_EVENT);
                            }
                        }
                    });
            builder.create().show();
        }
    }

    private void callServiceActivity() {
        Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
        intent.putExtra(EditEventActivity.VEHICLE_ID, vehicleIdHolder.getVehicleId());
        // uniqueOrThrow throws unless exactly one category of type 2 exists, so the editor only
        // opens with a resolved category id.
        intent.putExtra(EditEventActivity.CATEGORY_ID, getDao().newSession().getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Type.eq(2))
                .build().uniqueOrThrow().getId());
        fragment.startActivityForResult(intent, ActivitiesListFragment.ADD_EVENT);
    }

    private void callFillFuelActivity() {
        Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
        intent.putExtra(EditEventActivity.VEHICLE_ID, vehicleIdHolder.getVehicleId());
        // Same single-category lookup as the service button, here for type 1.
        intent.putExtra(EditEventActivity.CATEGORY_ID, getDao().newSession().getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Type.eq(1))
                .build().uniqueOrThrow().getId());
        fragment.startActivityForResult(intent, ActivitiesListFragment.ADD_EVENT);
    }

    public void callEditEvent(Event event) {
        callEditEventActivity(event);
    }

    /**
     * Vehicle and category come from the event itself, not from the holder. Because of this,
     * editing does not go through the vehicle check in onClick. EVENT_ID is added so the editor
     * gets the existing event, and it reuses the ADD_EVENT request code.
     */
    private void callEditEventActivity(Event event) {
        Intent intent = new Intent(fragment.getActivity(), EditEventActivity.class);
        intent.putExtra(EditEventActivity.VEHICLE_ID, event.getVehicleId());
        intent.putExtra(EditEventActivity.CATEGORY_ID, event.getCategoryId());
        intent.putExtra(EditEventActivity.EVENT_ID, event.getId());
        fragment.startActivityForResult(intent, ActivitiesListFragment.ADD_EVENT);
    }

    @Override
    public DaoMaster getDao() {
        return DaoExistibleHelper.instance().getDaoFromFragment(fragment);
    }

}
