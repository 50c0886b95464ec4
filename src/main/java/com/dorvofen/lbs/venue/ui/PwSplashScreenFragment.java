package com.dorvofen.lbs.venue.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.lbs.library.model.cme.PwConfig;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.fragment.ForceUpgradeDialog;
import com.dorvofen.lbs.library.ui.fragment.NoConnectionDialogFragment;
import com.dorvofen.lbs.library.ui.fragment.RetryDialogFragment;
import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.view.CircleView;

import java.util.ArrayList;

/**
 * This Fragment will show an opaque dialog during your application startup.
 * While it is visible it will try and retrieve your application's config from the server.
 * <p>
 * Once it is ready, you can implement the {@link PwSplashScreenFragment.Callbacks} to react and hide the
 * PwSplashScreenFragment.
 * </p>
 */
public class PwSplashScreenFragment extends DialogFragment {

	public static final String TAG = PwSplashScreenFragment.class.getName();

	private static boolean mShowRetryDialog;

	/**
	 * Implement this method to react to the PwSplashScreenFragment becoming ready allowing your
	 * application to continue.
	 * <p>
	 * At this time you can remove/hide the fragment
	 * </p>
	 */
	public interface Callbacks {
		public void onShouldHide();
	}

	private Callbacks mCallbacks;
	private CircleView mCircleView;
	private CircleView mCircleViewInner;
	private ImageView mImageView;

	/**
	 * Notifies the callbacks once startup data is ready, otherwise marks that we are waiting on it
	 */
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {

			// The runnable can be queued by the 5000 ms delayed post in onStart, by a tap or by
			// onPause. Removing pending copies makes the first run cancel the delayed one.
			if (mHandler != null) {
				mHandler.removeCallbacks(this);
			}

			// Call callback only if we are attached & also called before onSaveInstanceState
			boolean stateIsOkay = mCallbacks != null && !mIsInSavedState;

			// If we are done waiting on startup data notify our callbacks
			if (stateIsOkay && mIsOkayToContinue) {
				mCallbacks.onShouldHide();
				// Clearing the callbacks turns every later run into a no-op, so onShouldHide fires
				// at most once per callbacks instance.
				mCallbacks = null;
			} 
			// If we aren't done waiting on startup data, wait until we are
			else if (stateIsOkay && !mIsOkayToContinue) {
				// okayToContinue checks this flag and posts the runnable again once the config
				// arrives. While state is saved, neither branch runs and nothing is remembered.
				mWaitingOnData = true;
			}
		}
	};

	private Handler mHandler = new Handler();
	private boolean mIsOkayToContinue = false;
	private boolean mWaitingOnData = false;
	private boolean mIsInSavedState;

	/**
	 * Empty constructor is needed for Activity -> DialogFragment Use
	 * {@link PwSplashScreenFragment#newInstance(PwSplashScreenFragment.Callbacks)}
	 */
	public PwSplashScreenFragment() {
		super();
		mShowRetryDialog = false;
	}

	/**
	 * Callbacks passed here exist only on this instance. A fragment recreated through the empty
	 * constructor takes them from its activity in {@link #onAttach(Activity)}.
	 */
	public PwSplashScreenFragment(Callbacks callbacks) {
		this();
		mCallbacks = callbacks;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mCallbacks == null && activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set style for FULL SCREEN
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The format and dither flags change the whole host activity window, not only this dialog.
		Window window = getActivity().getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);
		// Inflate XML View
		final View view = inflater.inflate(R.layout.fragment_pwsplashscreen, container, false);
		// Do not allow user to touch this fragment behind this dialog
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps events from reaching views behind the full-screen
				// dialog.
				return true;
			}
		});
		
		mImageView = (ImageView) view.findViewById(R.id.fullscreen_content);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mHandler == null) {
					mHandler = new Handler();
				}
				// A tap asks to dismiss early, but the hide still waits until the config check has
				// passed.
				mHandler.post(mDismissRunnable);
			}
		});

		mCircleView = (CircleView) view.findViewById(R.id.circle);
		mCircleViewInner = (CircleView) view.findViewById(R.id.circleInner);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mIsInSavedState = false;

		final Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);

		// Size the circles to fit the image
		float density = getResources().getDisplayMetrics().density;
		// Half the image height minus a 4 dp inset, rounded. Example: a height of 200 at density 2
		// gives 100 - 8 + 0.5 = 92.5, truncated to 92.
		int radius = (int) (mImageView.getDrawable().getIntrinsicHeight() / 2.0f - 4.0f * density + 0.5f);

		mCircleView.setCircleRadius(radius);
		mCircleView.invalidate();

		mCircleViewInner.setCircleRadius(radius);
		mCircleViewInner.invalidate();

		Animation circleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.radiate);
		circleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		final AnimationSet radiateSet = new AnimationSet(false);
		radiateSet.addAnimation(circleAnimation);
		// The same fadeOutAnimation object is also added to radiateSetInner below, so both sets
		// drive one Animation instance.
		radiateSet.addAnimation(fadeOutAnimation);
		radiateSet.setDuration(1300);

		Animation circleInnerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.radiate_inner);
		circleInnerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		final AnimationSet radiateSetInner = new AnimationSet(false);
		radiateSetInner.addAnimation(circleInnerAnimation);
		radiateSetInner.addAnimation(fadeOutAnimation);
		radiateSetInner.setDuration(1000);

		mImageView.startAnimation(pulse);
		pulse.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Synchronize Radiate with the Pulse
				mCircleView.startAnimation(radiateSet);
				// The inner ring starts 300 ms after the outer one, which staggers the ripple on
				// each pulse.
				mImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCircleViewInner.startAnimation(radiateSetInner);
					}
				}, 300);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Wait 1 Second before Next Pulse
				mImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Each restart fires onAnimationStart again, which relaunches both rings.
						mImageView.startAnimation(pulse);
					}
				}, 1000);

			}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		// The callbacks are not notified until this post runs 5000 ms after start, unless a tap or
		// onPause posts the runnable sooner.
		mHandler.postDelayed(mDismissRunnable, 5000);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if connectivity is OK
		if (CoreFactory.getConnectivity().isConnected(getActivity())) {
			// Get Data On The Background
			getDataInBackground();
		} else {
			// Show dialog to say we are offline
			DialogFragment dialog = new NoConnectionDialogFragment();
			// No fetch is attempted while offline. The next onResume checks again, after onPause
			// has dismissed this dialog.
			dialog.show(getChildFragmentManager(), NoConnectionDialogFragment.TAG);
		}
	}

	/**
	 * Get application configuration from LBS
	 */
	private void getDataInBackground() {
		// The task holds only the application context, which outlives the activity.
		final Context context = getActivity().getApplicationContext();
		AsyncTask<Void, Void, PwConfig> task = new AsyncTask<Void, Void, PwConfig>() {

			@Override
			protected PwConfig doInBackground(Void... params) {
				try {

					PwLbsCmeService service = new PwLbsCmeService(context.getApplicationContext());

					String containerId = service.retrieveContainerId(); // retrieve the CMS container id
					int structureId = service.retrieveLbsAppConfigurationStructureId(); // retrieve the id of the structure which provides the app configuration

					// A -1 structure id or a null container id, like null contents, makes the task
					// return null.
					if (containerId != null && structureId != -1) {
						PwContents pwContents = PwCMEModule.getContents(context, structureId, containerId, 100, 0);

						// Only the first config entry is used. An empty array makes get(0) throw,
						// and the catch below logs it; the null result then shows the retry dialog.
						if (pwContents != null) {
							// Return the first config item
							return ((ArrayList<PwConfig>) new Gson().fromJson(pwContents.getContents().toString(), new TypeToken<ArrayList<PwConfig>>() {}.getType())).get(0);
						}
					}
					
				} catch (Exception exception) {
					PwLog.e(TAG, "Unable to retrieve app configuration. " + exception.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(PwConfig result) {
				PwLbsCmeService service = new PwLbsCmeService(context);
				// Ad configs are fetched on every completion, whatever the config result.
				service.fetchAllAdConfigs();

				// A fragment already detached, e.g. the user left the screen, has no dialog to show.
				if (getActivity() == null) {
					return;
				}

				try {
					PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

					// A null result throws here and is handled by the NullPointerException branch,
					// which shows the retry dialog.
					if (result.isForceUpgradeAndroid() && result.getMinimumVersionAndroid() > pInfo.versionCode) {
						// Keeping this false leaves the splash up, because the dismiss runnable
						// never calls onShouldHide while an upgrade is required.
						mIsOkayToContinue = false;
						DialogFragment dialog = new ForceUpgradeDialog();
						dialog.show(getChildFragmentManager(), ForceUpgradeDialog.TAG);
					} else {
						okayToContinue();
					}
				} catch (PackageManager.NameNotFoundException exception) {
					// In this branch neither okayToContinue nor the retry dialog runs.
					PwLog.i(TAG, "Could not get packageInfo.");
				} catch (NullPointerException exception) {
					PwLog.e(TAG, "Could not get config back from MaaS Server");
					showRetryDialog();
				}

			}
		};

		task.execute();
	}

	private void showRetryDialog(){
		String errorMessage = getString(R.string.lbs_could_not_retrieve_data);
		final DialogFragment dialogFragment = RetryDialogFragment.newInstance(errorMessage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Retry Task
				getDataInBackground();
			}
		});

		// Show the dialog
		if (!getActivity().isFinishing() && !mIsInSavedState) {
			// Showing is skipped once the activity is finishing or state is saved, because a
			// fragment transaction after onSaveInstanceState is not allowed. Each retry starts a
			// new task.
			dialogFragment.show(getChildFragmentManager(), RetryDialogFragment.TAG);
		}
	}

	/**
	 * Call this when all data is finished being retrieved
	 */
	private void okayToContinue() {
		mIsOkayToContinue = true;
		// If we are waiting to be dismissed
		if (mWaitingOnData) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.post(mDismissRunnable);
		}
	}

	@Override
	public void onPause() {

		// Call now because onPause is last callback
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// This forces a dismiss attempt without waiting out the 5000 ms delay.
		mHandler.post(mDismissRunnable);

		DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG);

		// Remove connection error dialog
		if (dialog != null) {
			// Dismissing the offline dialog lets onResume check again and show a fresh one,
			// instead of stacking dialogs.
			dialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The dismiss runnable and showRetryDialog read this flag, and onStart clears it.
		mIsInSavedState = true;
	}

	public static PwSplashScreenFragment newInstance(Callbacks callbacks) {
		return new PwSplashScreenFragment(callbacks);
	}
}
