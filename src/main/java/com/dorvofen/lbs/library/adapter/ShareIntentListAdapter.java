/*
 * Lists the apps a share can be sent to, each row showing the app's label and icon. The caller
 * passes its own row layout and the wrapped resolve results.
 */
package com.dorvofen.lbs.library.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.util.PwResolveInfo;

import java.util.List;

/**
 * Rows of the apps a share can go to: the app's icon and label.
 */
public class ShareIntentListAdapter extends ArrayAdapter<PwResolveInfo> {
    private final Activity mActivity;
    /**
     * The row layout must contain an R.id.text1 text view and an R.id.image image view, because
     * getView looks both up.
     */
    private final int mLayout;

    public ShareIntentListAdapter(Activity activity, int layout, List<PwResolveInfo> pwResolveInfos) {
        super(activity, layout, pwResolveInfos);
        mActivity = activity;
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The activity's inflater builds new rows from the given layout. Rows handed back by the
        // list view are reused as they are.
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(mLayout, parent, false);
        ResolveInfo resolveInfo = getItem(position).getResolveInfo();
        // The label and icon are loaded through the package manager every time a row is bound, and
        // they are not cached.
        PackageManager packageManager = mActivity.getPackageManager();
        ((TextView) view.findViewById(R.id.text1)).setText(resolveInfo.loadLabel(packageManager));
        ((ImageView) view.findViewById(R.id.image)).setImageDrawable(resolveInfo.loadIcon(packageManager));
        return view;
    }
}
