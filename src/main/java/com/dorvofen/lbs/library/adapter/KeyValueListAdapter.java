/*
 * Backs a list with PwKeyValue items and lets setData replace the whole list at once.
 */
package com.dorvofen.lbs.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each PwKeyValue's title in a one-line row.
 */
public class KeyValueListAdapter extends ArrayAdapter<PwKeyValue> {

    public KeyValueListAdapter(Context context, ArrayList<PwKeyValue> keyValues) {
        super(context, android.R.layout.simple_list_item_1, keyValues);
    }

    public void setData(List<PwKeyValue> keyValues) {
        // By default clear and addAll each notify the attached views, so the list refreshes
        // without an extra call.
        clear();
        addAll(keyValues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // super fills the row with toString, and the title replaces that text.
        view.setText(getItem(position).getTitle());
        return view;
    }
}
