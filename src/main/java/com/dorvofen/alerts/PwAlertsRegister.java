package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gcm.GCMRegistrar;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that allows an app to be registered and unregistered with the alerts
 * system. This will send a GCM token to an application server and a two part
 * web service call that will register with the alerts system the GCM token, the
 * devices unique ID and the applications ID.
 * 
 * The registering and unregistering will also enable/disable the receiving of
 * notifications for that device.
 * 
 */
public final class PwAlertsRegister {
	private static final String TAG = "PwAlertsRegister";

	/**
	 * Persistent constants for use in storage that contains the current state
	 * of the application
	 */
	protected static final String PREFS_ALERTS_REGISTER = "com.dorvofen.alerts.register";
	/**
	 * Holds one STATE_* value naming the step in progress. It is written before any GCM call so
	 * setRegisterAlerts can tell which server action to send.
	 */
	protected static final String PREFS_ALERTS_REGISTER_START_CALL = PREFS_ALERTS_REGISTER + ".start_call";

	private static final String PREFS_ALERTS_IS_REGISTERED = PREFS_ALERTS_REGISTER
			+ ".is_registered";
	private static final String PREFS_ALERTS_REGISTER_FIRST_INSTALL = PREFS_ALERTS_REGISTER
			+ ".registered_first_install";
	private static final String PREFS_ALERTS_REGISTER_GCM_TOKEN = PREFS_ALERTS_REGISTER
			+ ".gcm_token";

	/**
	 * The *_GCM states are saved before talking to GCM. setRegisterAlerts moves each one to its
	 * plain counterpart (REGISTER_GCM to REGISTER, and so on) just before posting to the server.
	 */
	protected static final String STATE_REREGISTER = "com.dorvofen.alerts.register.STATE_REREGISTER";
	protected static final String STATE_REGISTER = "com.dorvofen.alerts.register.STATE_REGISTER";
	protected static final String STATE_UNREGISTER = "com.dorvofen.alerts.register.STATE_UNREGISTER";
	protected static final String STATE_REGISTER_GCM = "com.dorvofen.alerts.register.STATE_REGISTER_GCM";
	protected static final String STATE_UNREGISTER_GCM = "com.dorvofen.alerts.register.STATE_UNREGISTER_GCM";
	protected static final String STATE_REREGISTER_GCM = "com.dorvofen.alerts.register.STATE_REREGISTER_GCM";

	/**
	 * Starts the process of registering with the PwAlerts system.
	 * 
	 * @param context
	 */

	public static void register(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}
		// The application context is used because registerGCM hands it to a background thread that
		// can outlive the caller.
		final Context ctx = context.getApplicationContext();
		PwLog.d(TAG, "Attempting to register Alerts.");
		// Must be saved before registerGCM starts its thread, so the later setRegisterAlerts call
		// reads STATE_REGISTER_GCM rather than null.
		saveToSharedPrefsStartCalls(ctx, STATE_REGISTER_GCM);
		registerGCM(ctx);

	}

	/**
	 * Has This device "registered" to receive Alerts and acknowledged that it
	 * may be sent alerts.
	 * 
	 * @param context
	 * @return true if registered with the alerts system and with GCM
	 */

	public static boolean hasRegistered(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}

		// In test mode the stored flag and the GCM state are not consulted at all.
		if (AlertsFactory.getInstance().isTestEnabled()) {
			PwLog.d(TAG, "hasRegistered in test mode "
					+ AlertsFactory.getInstance().hasRegisteredAlerts());
			return AlertsFactory.getInstance().hasRegisteredAlerts();
		}

		final Context ctx = context.getApplicationContext();
		SharedPreferences sp = Utils.getSharedPreferences(ctx, PREFS_ALERTS_REGISTER);
		
		// Both must hold: the opt-in flag saved after a successful server post (false if never
		// written) and a current GCM registration.
		boolean hasRegisteredAlerts=sp.getBoolean(
				PREFS_ALERTS_IS_REGISTERED, false)
				&& hasRegisteredGCM(ctx);
		PwLog.d(TAG, "hasRegistered is "+sp.getBoolean(
				PREFS_ALERTS_IS_REGISTERED, false) +" hasRegisteredGCm is "+hasRegisteredGCM(ctx));
		return hasRegisteredAlerts;
	}

	/**
	 * Send a positive response for the current device that this app is installed
	 * on.
	 * 
	 * @param context
	 * @param pid
	 *            The id for an alert found in the notification.
	 */

	public static void sendPositiveClick(final Context context,
			final String pid) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}
		PwLog.i(TAG, "PwAlertsRegister: sendPositiveClick");
		final Context applicationContext = context.getApplicationContext();
		// Analytics are sent only once a location reaches the listener. The application context is
		// captured so the callback does not hold the caller's context.
		LocationConnector.getBestLocation(context,
				new LocationConnector.OnLocationReceivedListener() {

					@Override
					public void onLocationReceived(Location location) {
						Analytics.sendAnalytics(applicationContext, location,
								pid);
					}
				});
	}

	/**
	 * Unregisters this app from receiving alerts from PwAlerts. After this,
	 * Hasregister will return false and no more notifications will be received.
	 * 
	 * @param context
	 */

	public static void unregister(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}
		Context ctx = context.getApplicationContext();
		boolean isRegistered = hasRegisteredGCM(ctx);

		// If GCM is not registered, nothing is saved or sent and the stored opt-in flag keeps its
		// value.
		if (isRegistered) {
			saveToSharedPrefsStartCalls(ctx, STATE_UNREGISTER_GCM);
			gcmUnregister(ctx);
		}
	}

	/**
	 * Method called when the application launches. It checks the stored
	 * registration state and then registers again.
	 * 
	 * @param context
	 */
	protected static void applicationLaunch(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		String startCall = sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);
		String token = sp.getString(PREFS_ALERTS_REGISTER_GCM_TOKEN, null);
		boolean registeredFirstInstall = sp.getBoolean(
				PREFS_ALERTS_REGISTER_FIRST_INSTALL, false);
		boolean isRegister = hasRegistered(context);
		// Runs on every launch; register() itself takes the shortcut path when GCM already has an
		// ID.
		register(context);

	}

	protected static String getStartCalls(Context context) {
		return Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER).getString(PREFS_ALERTS_REGISTER_START_CALL,
				null);
	}

	protected static boolean hasRegisteredGCM(Context context) {
		return gcmIsRegistered(context.getApplicationContext());
	}

	protected static void setRegisterAlerts(Context context, String deviceToken,
			boolean isRegister) throws IOException, EncryptionException,
			NoInternetException {
		setRegisterAlerts(context, deviceToken, isRegister, false);
	}

	protected static void setRegisterAlerts(Context context, String deviceToken,
			boolean isRegister, boolean bypassallforserverbandaid)
			throws IOException, EncryptionException, NoInternetException {
		Context ctx = context.getApplicationContext();
		SharedPreferences sp = Utils.getSharedPreferences(context,
				PREFS_ALERTS_REGISTER);
		String serverIntent = sp.getString(PREFS_ALERTS_REGISTER_START_CALL,
				null);

		String serverIntentPrevious = null;
		// With the bypass set or no recorded state, nothing is saved or posted and the method
		// returns without error.
		if (bypassallforserverbandaid || serverIntent == null) {
			// does nothing
		} else {
			if (serverIntent.equals(STATE_REGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_REGISTER);
				serverIntentPrevious = STATE_REGISTER;

			} else if (serverIntent.equals(STATE_UNREGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_UNREGISTER);
				serverIntentPrevious = STATE_UNREGISTER;
			} else if (serverIntent.equals(STATE_REREGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_REREGISTER);
				serverIntentPrevious = STATE_REREGISTER;
			} else {
				new Exception("Registration state cannot be null.");
			}

			// The token is stored before the POST, so deviceGCMToken returns it even if the post
			// then fails.
			saveToSharedPrefsGCMToken(context, deviceToken);

			final String registerUrl = Config.BASE_URL + "/registrations";
			String param = getRegistrationBody(context, deviceToken, isRegister); 
			try {
				ServerUtilities.post(context, registerUrl, param, false);
				
				// We have checked if something should be registered locally and
				// the server has completed its call
				if (!bypassallforserverbandaid
						&& serverIntentPrevious != null
						&& serverIntentPrevious.equals(STATE_REREGISTER) && !isRegister) {
					register(context);
				}

				// Both flags are written only after the post succeeded. On failure they keep their
				// previous values.
				saveToSharedPrefsRegisterOnFirstInstall(ctx);
				saveToSharedPrefsIsRegistered(ctx, isRegister);

			} catch (Exception e) {
				PwLog.e(PwAlertsRegister.TAG, "Error trying to register");
				// Every post failure reaches callers as a RuntimeException, not as one of the
				// declared checked exceptions.
				throw new RuntimeException(e);

			}
		}
	}

	private static String getRegistrationBody(Context context, String deviceToken, boolean enabled) {
		JSONObject obj = new JSONObject();
		try {
			String sessionToken = PwAlertsModule.getInstance()
					.getCoreSession().getSessionId(context);

			obj.put("schemaVersion", "1.0");
			obj.put("applicationId",
					PwAlertsModule.getInstance().getCoreSession().getApplicationId());
			obj.put("sessionId", sessionToken);
			// A null token falls back to the ID GCMRegistrar has stored for this app.
			obj.put("deviceToken", (deviceToken == null) ? GCMRegistrar
					.getRegistrationId(context) : deviceToken);
			obj.put("deviceId", PwAlertsModule.getInstance().getCoreSession()
					.getSessionData().getDeviceId());
			obj.put("deviceType", "android");
			obj.put("isOptIn", enabled);

		} catch (JSONException e) {
			// Shouldn't be any issue with body.
		}
		// If a put threw, the body holds only the keys added before it. A full body looks like
		// {"schemaVersion":"1.0",...,"deviceType":"android","isOptIn":true}.
		return obj.toString();
	}
	
	protected static void clearSharedPrefsStartCalls(Context context) {
	    Context ctx = context.getApplicationContext();
	    SharedPreferences prefs = Utils.getSharedPreferences(ctx, PREFS_ALERTS_REGISTER);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Putting null removes the key, so getStartCalls returns null and a later
	    // setRegisterAlerts posts nothing.
	    editor.putString(PREFS_ALERTS_REGISTER_START_CALL, null);
	    editor.commit();
	}

	/**
	 * Load the GCM service to generate a device Token, in order for this device
	 * to become "registered".
	 * 
	 * @param context
	 */
	private static void registerGCM(final Context context) {
		// Network I/O cannot run on the main thread, so this work runs on a new one. The caller
		// returns at once and gets no result.
		new Thread() {

			public void run() {
				if (!gcmIsRegistered(context)) {
					StringBuilder urlBuilder = new StringBuilder(
							Config.S3_URL);
					urlBuilder.append("/")
							.append(PwAlertsModule.getInstance()
									.getCoreSession().getApplicationId())
							.append("/config/gcmsettings.json");
					String url = urlBuilder.toString();
					// Test mode never hits the network; the mock response stands in for the
					// settings file.
					if (AlertsFactory.getInstance().isTestEnabled()) {
						url = "pass";
					}

					String data = null;
					try {

						if (AlertsFactory.getInstance().isTestEnabled()) {
							data = AlertsFactory.getInstance()
									.getMockHttpResponse();
						} else {
							data = ServerUtilities.get(context, url);
						}
						PwLog.d(TAG, "registerGCM jsonStr is "+data);
						// A null response registers nothing and logs no error.
						if (data != null) {
							// Expects {"alerts":{"senderId":...}}. A missing key throws
							// JSONException, which is printed only in DEBUG builds.
							JSONObject jsonObject = new JSONObject(data);
							JSONObject alertsObject = jsonObject
									.getJSONObject("alerts");

							String senderId = alertsObject
									.getString("senderId");
							// This only starts GCM registration; no server post happens here.
							gcmRegister(context, senderId);
						}
					} catch (JSONException e) {
						if (com.dorvofen.core.Config.DEBUG) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						PwLog.e(PwAlertsRegister.TAG,
								"There was an issue registering for alerts. Make sure there is a network connection and that the proper API keys are being set.");
						e.printStackTrace();
					} catch (NoInternetException e) {
						PwLog.e(
								PwAlertsRegister.TAG,
								"There is no network connection, cannot register for alerts.");
						e.printStackTrace();
					}


				}else{
					//this is because the device already has a Registration Id so each app install
					//the device would get a different token. This line just gets the token if it is registered.

					SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
					// Already registered with GCM: the state is set directly and the post runs on
					// this thread. If no token was stored, the body falls back to GCMRegistrar's
					// ID.
					sp.edit().putString(PREFS_ALERTS_REGISTER_START_CALL, STATE_REGISTER_GCM).commit();
					try {
						setRegisterAlerts(context, deviceGCMToken(context), true);
						
					} catch (Exception e) {
						// Any failure, including the RuntimeException from a failed post, is
						// printed and dropped.
						e.printStackTrace();
					}
				}
			}

		}.start();

	}

	/**
	 * The REREGISTER_GCM state makes the server step send an opt-out and then call register()
	 * again.
	 */
	private static void reRegisterAlerts(Context context) {
		saveToSharedPrefsStartCalls(context, STATE_REREGISTER_GCM);
		gcmUnregister(context);
	}

	private static void saveToSharedPrefsRegisterOnFirstInstall(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFS_ALERTS_REGISTER_FIRST_INSTALL, true);
		editor.commit();
	}

	private static void saveToSharedPrefsIsRegistered(Context context,
			boolean isRegistered) {
		Context ctx = context.getApplicationContext();
		SharedPreferences sp = Utils.getSharedPreferences(ctx, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFS_ALERTS_IS_REGISTERED, isRegistered);
		editor.commit();
	}

	/**
	 * commit() writes synchronously, so the state is on disk before any GCM call or thread reads
	 * it.
	 */
	private static void saveToSharedPrefsStartCalls(Context context, String type) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFS_ALERTS_REGISTER_START_CALL, type);
		editor.commit();
	}

	/**
	 * Saves device GCMToken.
	 * 
	 * @param context
	 * @param token
	 */
	static void saveToSharedPrefsGCMToken(final Context context, String token) {
		SharedPreferences sp = Utils.getSharedPreferences(
				context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFS_ALERTS_REGISTER_GCM_TOKEN, token);
		editor.commit();
	}

	/**
	 * Null until a server step has saved a token.
	 */
	public static String deviceGCMToken(Context context) {
		return Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER).getString(
				PREFS_ALERTS_REGISTER_GCM_TOKEN, null);
	}

	/**
	 * Checks whether the device is registered for gcm.
	 * 
	 * @param context
	 * @return true if registered with GCM
	 */
	private static boolean gcmIsRegistered(Context context) {
		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(
				context.getApplicationContext());
		return gcmRegister.isRegister(context.getApplicationContext());
	}

	/*
	 * This generates a device token from GCM which places this app in a state
	 * to receive alerts from a devices server, but needs a second login since
	 * the announcement from google does not authenticate itself with the alerts
	 * system
	 */
	private static void gcmRegister(Context context, String senderId) {
		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(
				context.getApplicationContext());
		gcmRegister.register(context.getApplicationContext(), senderId);

	}

	private static void gcmUnregister(Context context) {

		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(
				context.getApplicationContext());
		gcmRegister.unregister(context.getApplicationContext());

	}
}
