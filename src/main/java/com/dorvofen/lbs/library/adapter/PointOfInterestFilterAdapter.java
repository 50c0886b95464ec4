/*
 * Serves a filterable suggestion list of points taken from MapData, showing each point's name and
 * the name of its floor. The adapter starts with every point. Each filter pass rebuilds the list
 * from a fresh copy of the map data, and publishResults swaps that list in and notifies the view.
 * getItemId returns the point's id, and convertResultToString gives the chosen point's name as the
 * result text.
 */
package com.dorvofen.lbs.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorvofen.lbs.library.model.MapData;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.mapping.model.PwPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of points of interest whose name contains the typed text (case-insensitive), each
 * with its floor name; an empty text lists every point.
 */
public class PointOfInterestFilterAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private final MapData mMapData;
    /**
     * Always replaced and never changed in place, so a filter pass cannot alter the list the view
     * is showing.
     */
    private List<PwPoint> mResults;

    public PointOfInterestFilterAdapter(Context context, MapData mapData) {
        mContext = context;
        mMapData = mapData;
        mResults = allPoints();
    }

    private List<PwPoint> allPoints() {
        // Returns a copy, so filtering never alters MapData's own list; a null list gives an empty
        // one.
        return mMapData.getPointOfInterests() == null ? new ArrayList<PwPoint>()
                : new ArrayList<>(mMapData.getPointOfInterests());
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public PwPoint getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Point ids serve as row ids, so an item listener receives the point's id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        PwPoint point = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(point.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                Utils.findFloorNameById(point.getFloorId(), mMapData.getMap()));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased in the default locale, so "lab" matches "Main Lab" and
                // "LABORATORY".
                String term = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                List<PwPoint> matches = new ArrayList<>();
                // Filter runs this method on a background thread, and it works on a fresh copy
                // rather than on mResults.
                for (PwPoint point : allPoints()) {
                    // Points without a name are dropped by every filter pass, even for empty text,
                    // although the first, unfiltered list still shows them.
                    if (point.getName() != null && point.getName().toLowerCase(Locale.getDefault()).contains(term)) {
                        matches.add(point);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread, so the swap and the notify happen in step
                // with drawing.
                mResults = (List<PwPoint>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PwPoint) resultValue).getName();
            }
        };
    }
}
