/*
 * Shows each fuel type in a spinner by its label string resource rather than its toString(). The
 * closed spinner and the drop-down rows take the same path through setLabel.
 */
package pl.selronia.fuelmemories.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.selronia.fuelmemories.app.entities.FuelType;

/**
 * Shows each fuel type by its label string, in the spinner and in its drop-down.
 */
public class FuelTypesAdapter extends ArrayAdapter<FuelType> {

    public FuelTypesAdapter(Context context, int resource, FuelType[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Needs a row layout whose root is a TextView; setText(int) resolves the label as a string
     * resource.
     */
    private View setLabel(View view, int position) {
        ((TextView) view).setText(getItem(position).getLabelResource());
        return view;
    }
}
