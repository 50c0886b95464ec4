package com.dorvofen.lbs.library.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvofen.lbs.library.R;

public class RetryDialogFragment extends DialogFragment {

  public static final String TAG = RetryDialogFragment.class.getSimpleName();

  private static final String ARG_MESSAGE = "message";

  private OnClickListener mOnPositiveClick;

  /**
   * Creates a new instance of {@code RetryDialogFragment}
   * 
   * @param message
   *        Optional message to be displayed
   * @param onClick
   *        {@link android.content.DialogInterface.OnClickListener
   *        OnClickListener} that is called when the user presses the Retry
   *        button
   * @return the new dialog fragment
   */
  public static RetryDialogFragment newInstance(String message,
      OnClickListener onClick) {
    final Bundle args = new Bundle();
    args.putString(ARG_MESSAGE, message);
    // The listener is kept only in a field and not in the arguments bundle, so it is not restored
    // along with the message.
    final RetryDialogFragment dialogFragment = new RetryDialogFragment(onClick);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Empty constructor for the fragment manager, which re-creates the dialog after a configuration
   * change; the re-created dialog has no Retry listener.
   */
  public RetryDialogFragment() {
    super();
  }

  public RetryDialogFragment(OnClickListener onPositiveClick) {
    super();
    mOnPositiveClick = onPositiveClick;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setCancelable(true)
        .setTitle(R.string.lbs_txt_retry);

    // A null message leaves the dialog with only a title and buttons.
    final String message = getArguments().getString(ARG_MESSAGE);
    if (message != null) {
      alertDialogBuilder.setMessage(message);
    }

    alertDialogBuilder.setPositiveButton(R.string.lbs_txt_retry, mOnPositiveClick);
    alertDialogBuilder.setNegativeButton(R.string.lbs_txt_exit_button, new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Exit closes the whole hosting activity, not just the dialog.
        getActivity().finish();
      }
    });

    setCancelable(true);
    return alertDialogBuilder.create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The dialog exists only after onCreateDialog, so this is set here. The back key still cancels
    // the dialog, but touches outside it do not.
    getDialog().setCanceledOnTouchOutside(false);
  }
}
