/*
 * Vehicle spinner adapter that is also its own loader callback. initLoader registers it with the
 * fragment's LoaderManager under the vehicles id, onCreateLoader gets the loader from
 * LoadersFactory using the fragment's DAO, and each finished load replaces the adapter's contents.
 * Both the spinner and its drop-down show vehicle names. The constructor needs the fragment
 * attached to an AppCompatActivity that has a support action bar.
 */
package pl.selronia.fuelmemories.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.fragments.DaoExistibleHelper;
import pl.selronia.fuelmemories.app.loaders.Loaders;
import pl.selronia.fuelmemories.app.loaders.LoadersFactory;

/**
 * Adapter of the action-bar vehicle spinner, filled by the vehicles loader of the fragment's own
 * LoaderManager (the activity's one holds that id for the vehicles list).
 */
public class VehiclesSpinnerLoadableAdapter extends ArrayAdapter<Vehicle> implements LoaderManager.LoaderCallbacks<List<Vehicle>> {

    private final Fragment fragment;

    public VehiclesSpinnerLoadableAdapter(Fragment fragment) {
        // The action bar's themed context keeps the names readable on the dark bar.
        super(((AppCompatActivity) fragment.getActivity()).getSupportActionBar().getThemedContext(),
                android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.fragment = fragment;
    }

    public void initLoader() {
        // An AsyncTaskLoader does not start loading on its own, so forceLoad starts one; when
        // initLoader reuses an existing loader, this loads again.
        fragment.getLoaderManager().initLoader(Loaders.VEHICLES.getLoaderId(), null, this).forceLoad();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The spinner layouts inflate a TextView, so the cast holds; the name replaces Vehicle's
     * toString().
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }

    @Override
    public Loader<List<Vehicle>> onCreateLoader(int id, Bundle args) {
        // The loader is built on the activity, but the DAO comes from the fragment.
        return LoadersFactory.instance().getLoader(fragment.getActivity(),
                DaoExistibleHelper.instance().getDaoFromFragment(fragment), Loaders.VEHICLES, Vehicle.class);
    }

    @Override
    public void onLoadFinished(Loader<List<Vehicle>> loader, List<Vehicle> data) {
        // Each delivery replaces the whole list, so a reload never leaves stale or duplicate
        // vehicles.
        clear();
        addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Vehicle>> loader) {
        // The loader's data is no longer valid, so the spinner is emptied.
        clear();
    }
}
