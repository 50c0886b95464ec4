/*
 * Dialog that points the user to the Wi-Fi settings when Wi-Fi is off.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.dorvofen.lbs.library.R;

/**
 * Tells the user the blue dot needs Wi-Fi and offers the Wi-Fi settings.
 */
public class WifiConnectionDisabledDialogFragment extends DialogFragment {

    public static final String TAG = WifiConnectionDisabledDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog stays cancelable, so back or an outside tap dismisses it like the cancel
        // button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lbs_wifi_disabled_title)
                .setMessage(R.string.lbs_wifi_disabled_message)
                .setPositiveButton(R.string.lbs_txt_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings. The app does not check whether Wi-Fi
                        // was turned on afterwards.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
