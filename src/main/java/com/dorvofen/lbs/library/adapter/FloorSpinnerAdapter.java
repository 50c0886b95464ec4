/*
 * Binds a list of PwFloor to a two-line closed view and a one-line drop-down. Both views show
 * getName instead of ArrayAdapter's default toString. The building name is fixed at construction
 * and repeated under every floor.
 */
package com.dorvofen.lbs.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.mapping.model.PwFloor;

import java.util.List;

/**
 * The floors of a building for the action bar list: the closed spinner shows the floor name over
 * the building name, the drop-down the floor names.
 */
public class FloorSpinnerAdapter extends ArrayAdapter<PwFloor> {
    private final String mBuildingName;

    public FloorSpinnerAdapter(Context context, List<PwFloor> floors, String buildingName) {
        // text1 is the field ArrayAdapter fills in the rows it builds itself, which the drop-down
        // path below relies on.
        super(context, R.layout.lbs_floor_spinner_item, android.R.id.text1, floors);
        mBuildingName = buildingName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and both texts are set every time, so no text from
        // an old floor shows through.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.lbs_floor_spinner_item, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(mBuildingName);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and fills it with toString, and the floor name then
        // replaces that text.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
