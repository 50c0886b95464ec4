/*
 * Lists points of interest in a two-line platform row, with the name on top and the description
 * below. setData refills the rows from a list of points and keeps only those that are points of
 * interest. Rows are built in getView and reused when the list view hands one back.
 */
package com.dorvofen.lbs.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvofen.mapping.model.PwPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of points of interest: name and description.
 */
public class PointOfInterestListAdapter extends ArrayAdapter<PwPoint> {

    public PointOfInterestListAdapter(Context context, ArrayList<PwPoint> points) {
        // The built-in two-line layout holds the text1 and text2 views that getView fills.
        super(context, android.R.layout.simple_list_item_2, points);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the right layout, so only its two texts are set again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        PwPoint point = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(point.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(point.getDescription());
        return view;
    }

    /**
     * Replaces the rows with the given points that are points of interest (path nodes are left out;
     * null clears the rows).
     */
    public void setData(List<PwPoint> points) {
        // Notifying is paused so that clear and every add do not each redraw the list. The single
        // notifyDataSetChanged at the end redraws once and sets notify-on-change back to true.
        setNotifyOnChange(false);
        clear();
        if (points != null) {
            for (PwPoint point : points) {
                if (point.isPOI()) {
                    add(point);
                }
            }
        }
        notifyDataSetChanged();
    }
}
