package com.dorvofen.lbs.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.TextUtils;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.adapter.ShareIntentListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A utility class that should be used when sharing content
 * through the android platform.
 */
public class PwShareUtils
{
    /**
     * Constant to indicate no return request code
     * for {@link #shareForResult(android.app.Activity,android.content.Intent,int, PwShareUtils.PwShareCallback)}.
     */
    public static final int REQUEST_CODE_NONE = -1;

    /**
     * Create an {@link Intent} for use when sharing information using the
     * platform share system, a dialog listing all apps sharable to. The
     * share {@link Intent} will share plain text only.
     *
     * @param subject  The subject to be includes with the shared plain text.
     * @param bodyText The plain text to share.
     * @return An {@link Intent} for use when sharing plain text.
     */
    public static Intent createSimpleShareIntent(String subject, String bodyText)
    {
        // A null subject or body is left out instead of being stored as a null extra.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (bodyText != null)
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);

        return intent;
    }

    /**
     * Create an {@link Intent} for use when sharing information using the
     * platform share system, a dialog listing all apps sharable to. The share
     * {@link Intent} will share HTML content.
     *
     * @param subject  The subject to be includes with the shared HTML text.
     * @param htmlText The plain HTML text to share.
     * @return An {@link Intent} for use when sharing HTML content.
     */
    public static Intent createHtmlShareIntent(String subject, Spanned htmlText)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");

        // Unlike the plain-text variant, empty strings are skipped here as well as null.
        if (!TextUtils.isEmpty(subject))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The Spanned is stored as a CharSequence extra, so its markup spans travel with it.
        if (!TextUtils.isEmpty(htmlText))
            intent.putExtra(Intent.EXTRA_TEXT, htmlText);

        return intent;
    }

    /**
     * Calls {@link #shareForResult(android.app.Activity, android.content.Intent, int, PwShareCallback)} with the
     * value of {@link #REQUEST_CODE_NONE} for the result code and a null callback.
     *
     * @param activity The {@link android.app.Activity} to use when displaying the dialog to share information.
     * @param intent   The share {@link android.content.Intent}.
     */
    public static void share(Activity activity, Intent intent)
    {
        shareForResult(activity, intent, REQUEST_CODE_NONE, null);
    }

    /**
     * Calls {@link #shareForResult(android.app.Activity, android.content.Intent, int, PwShareCallback)} with the
     * value of {@link #REQUEST_CODE_NONE} for the result code.
     *
     * @param activity The {@link android.app.Activity} to use when displaying the dialog to share information.
     * @param intent   The share {@link android.content.Intent}.
     * @param callback The callback to return app information on if a listener wants to do analytics on
     *                 what app is being shared to.
     */
    public static void share(Activity activity, Intent intent, PwShareCallback callback)
    {
        shareForResult(activity, intent, REQUEST_CODE_NONE, callback);
    }

    /**
     * Calls {@link #shareForResult(android.app.Activity, android.content.Intent, int, PwShareCallback)} with a
     * null callback.
     *
     * @param activity    The {@link Activity} to use when displaying the dialog to share information.
     * @param intent      The share {@link android.content.Intent}.
     * @param resultCode  The result code to return in the onActivityResult.
     */
    public static void shareForResult(Activity activity, Intent intent, int resultCode)
    {
        shareForResult(activity, intent, resultCode, null);
    }

    /**
     * Displays a dialog using the platform dialog that lists all apps that can
     * handle the given sharable {@link Intent}.
     *
     * @param activity    The {@link Activity} to use when displaying the dialog to share information.
     * @param intent      The share {@link android.content.Intent}.
     * @param resultCode  The result code to return in the onActivityResult.
     * @param pwShareCallback The callback to return app information on if a listener wants to do analytics on
     *                        what app is being shared to.
     */
    public static void shareForResult(final Activity activity, final Intent intent, final int resultCode, final PwShareCallback pwShareCallback)
    {
        // Every entry wraps the same Intent instance. Selecting an app therefore changes the
        // component of the caller's intent.
        List<ResolveInfo> availableApps = activity.getPackageManager().queryIntentActivities(intent, 0);
        List<PwResolveInfo> pwResolveInfos = new ArrayList<>(availableApps.size());
        for (ResolveInfo resolveInfo : availableApps)
            pwResolveInfos.add(new PwResolveInfo(intent, resolveInfo));

        // An empty match list still opens the dialog, just with no items.
        shareForResult(activity, resultCode, pwShareCallback, pwResolveInfos);
    }

    /**
     * Displays a dialog using the platform dialog that lists all apps that can
     * handle the given sharable {@link Intent}.
     *
     * @param activity        The {@link Activity} to use when displaying the dialog to share information.
     * @param resultCode      The result code to return in the onActivityResult.
     * @param pwShareCallback The callback to return app information on if a listener wants to do analytics on
     *                        what app is being shared to.
     * @param pwResolveInfos  The list of {@link PwResolveInfo} for an {@link Intent} and {@link ResolveInfo} set.
     */
    public static void shareForResult(final Activity activity, final int resultCode, final PwShareCallback pwShareCallback, List<PwResolveInfo> pwResolveInfos)
    {
        // This sorts the passed list in place by app label, so the list must be mutable.
        // Comparison is case-sensitive, so uppercase labels sort before lowercase ones.
        Collections.sort(pwResolveInfos, new PwResolveInfoComparator(activity));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.lbs_title_share);

        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, R.layout.lbs_list_item_text_icon, pwResolveInfos);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A tap that arrives while the activity is finishing launches nothing and does not
                // notify the callback.
                if (!activity.isFinishing())
                {
                    final PwResolveInfo pwResolveInfo = adapter.getItem(which);

                    final ActivityInfo activityInfo = pwResolveInfo.getResolveInfo().activityInfo;

                    final Intent intent = pwResolveInfo.getIntent();

                    // This makes the intent explicit for the chosen app, replacing any component
                    // set by an earlier selection on the same intent.
                    intent.setClassName(activityInfo.packageName, activityInfo.name);

                    if (pwShareCallback != null)
                    {
                        // The callback receives the displayed app label, not a package name.
                        String appLabel = activityInfo.loadLabel(activity.getPackageManager()).toString();

                        pwShareCallback.onAppSelected(appLabel);
                    }

                    // Only exactly REQUEST_CODE_NONE launches without a result. Every other value
                    // goes through startActivityForResult.
                    if (resultCode == REQUEST_CODE_NONE)
                        activity.startActivity(intent);
                    else
                        activity.startActivityForResult(intent, resultCode);
                }
            }
        });

        builder.create().show();
    }

    /**
     * A sort comparator to be used when sorting the list of {@link ResolveInfo} that is
     * returned from the PackageManager.
     */
    static class PwResolveInfoComparator implements Comparator<PwResolveInfo>
    {
        /**
         * Labels are loaded on every comparison, so sorting n apps loads labels about n log n
         * times.
         */
        private PackageManager packageManager;

        public PwResolveInfoComparator(Context context)
        {
            packageManager = context.getPackageManager();
        }

        @Override
        public int compare(PwResolveInfo lhs, PwResolveInfo rhs)
        {
            String lhsName = lhs.getResolveInfo().activityInfo.loadLabel(packageManager).toString();
            String rhsName = rhs.getResolveInfo().activityInfo.loadLabel(packageManager).toString();
            return lhsName != null && rhsName != null ? lhsName.compareTo(rhsName) : 0;
        }
    }

    /**
     * Callback interface for app selected callback from the share dialog.
     */
    public interface PwShareCallback
    {
        /**
         * Called when an app is selected to share to.
         *
         * @param appLabel label for the application being invoked.
         */
        public void onAppSelected(String appLabel);
    }
}
