package com.dorvofen.lbs.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;

import java.util.List;

/**
 * Shows each PwMenuItem's title in a single text view per drawer row.
 */
public class NavigationDrawerListAdapter extends ArrayAdapter<PwMenuItem> {

    /**
     * Default Constructor
     * @param context
     * @param pwCmsMenuItems
     */
    public NavigationDrawerListAdapter(Context context, List<PwMenuItem> pwCmsMenuItems) {
        // The row layout must contain a TextView with id android.R.id.text1, because getView looks
        // it up by that id.
        super(context, R.layout.lbs_navigation_drawer_list_item, pwCmsMenuItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is passed in. Its holder is kept as the
        // tag, so reused rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.lbs_navigation_drawer_list_item, parent, false);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);

            holder = new ViewHolder(text1);

            view.setTag(holder);
        }

        // A tag of any other type leaves holder null, and the row then keeps whatever text it had
        // before.
        if (holder == null && view != null) {
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        PwMenuItem pwCmsMenuItem = getItem(position);
        if (pwCmsMenuItem != null && holder != null) {
            holder.text1.setText(pwCmsMenuItem.getMenuTitle());
        }

        return view;
    }

    /**
     * Will replace all stored items in this adapter with given
     * {@link PwMenuItem}s.
     * @param data the list of {@link PwMenuItem}s to be added to the list.
     */
    public void setData(List<PwMenuItem> data) {
        // Clearing first replaces entries rather than appending them; null data leaves the adapter
        // empty. With default notify-on-change, clear and each add refresh the list.
        clear();
        if (data != null) {
            for (PwMenuItem pwCmsMenuItem : data) {
                add(pwCmsMenuItem);
            }
        }
    }

    /**
     * This is a container class for the views found in each row of this
     * adapters ListView.
     */
    static class ViewHolder {
        public final TextView text1;

        public ViewHolder(TextView text1) {
            this.text1 = text1;
        }
    }
}
