/*
 * Blocking dialog shown when the installed version is no longer allowed. It cannot be dismissed:
 * the user either goes to the store page or exits, and both end the host activity.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvofen.lbs.library.R;

/**
 * Tells the user this version may no longer be used: upgrading opens the store page of the app,
 * either button closes the activity.
 */
public class ForceUpgradeDialog extends DialogFragment {

    public static final String TAG = ForceUpgradeDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot close the dialog, so the only ways out are its two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lbs_force_upgrade_title)
                .setMessage(R.string.lbs_force_upgrade_message)
                .setPositiveButton(R.string.lbs_txt_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        // Finishes right after opening the store, so the old version cannot be
                        // used if the user comes back.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.lbs_txt_exit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
