/*
 * Gives the blue dot layer indoor positions from two sources: a repeating poll of the location
 * server and the platform location provider. A Handler re-posts one Runnable every five seconds
 * while mIsActive is true, and each run starts a LocationAsyncTask that fetches a BlueDot for the
 * stored hashed MAC address and venue GUID. Platform fixes go through makeUseOfNewLocation, which
 * builds a BlueDot from the "isIndoor" extras and, on success, stops the server polling. Both
 * paths end in pushToListeners. Listeners are registered with requestLocationUpdate, which starts
 * polling, and removed with removeUpdates, which stops polling once none remain.
 */
package com.dorvofen.bluedot;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;
import com.dorvofen.mapping.Config;
import com.dorvofen.mapping.Mapping;
import com.dorvofen.mapping.PwMappingUtils;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwFloor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import retrofit.RetrofitError;

final class LocationManager {
	
	private static final String TAG = "LocationManager";
	
	/**
	 * Delay in milliseconds between two polling runs of mRunnable.
	 */
	private static final int INTERVAL = 5 * 1000;
	
	private Runnable mRunnable;
	private Handler mHandler;
	/**
	 * Each listener maps to itself, so the key set acts as a set and registering the same listener
	 * twice still delivers each update once.
	 */
	private HashMap<LocationListener, LocationListener> mRequestedListeners;
	/**
	 * Polling is on only while this is true; mRunnable checks it before doing work and before
	 * posting itself again.
	 */
	private boolean mIsActive;
	private PwBuilding mPwBuildingData;
	private LocationAsyncTask mAsyncTask;
	public Context mContext;
	
	private android.location.LocationManager androidLocationManager;
	
	/**
	 * Told once, on the first non-null blue dot pushed, and then cleared.
	 */
	PwBlueDotLayer.PwBlueDotListener pwBlueDotListener;
	
	private android.location.LocationListener androidLocationListener = new android.location.LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			PwLog.d(TAG, "Status Changed");
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			// Turning the provider off drops the platform listener, leaving the server polling as
			// the only source.
			qualcommNotFound();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			PwLog.d(TAG, "Location Changed");
			makeUseOfNewLocation(location);
		}
	};
	
    /**
     * Inner Interface for Internal Use
     */
	interface LocationListener {
		void onBlueDotLocationListener(BlueDot blueDot);
	}
	
	/**
	 * Constructor for LocationManager
	 * 
	 * @param context
	 * @param pwBuildingData
	 */
	protected LocationManager(Context context, PwBuilding pwBuildingData) {
		mContext = context;
		mPwBuildingData = pwBuildingData;
		
		mRequestedListeners = new HashMap<LocationManager.LocationListener, LocationManager.LocationListener>();
		mIsActive = false;
		mAsyncTask = new LocationAsyncTask();

		// Created with no Looper, so it posts to the Looper of the thread running this
		// constructor.
		mHandler = new Handler();
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				PwLog.p(TAG, "Run task");
				
				if (isActive()) {
					
					// Starts a new request only when the last one has finished or never ran, so at
					// most one server request is in flight; a slow response just skips that tick.
					if (mAsyncTask.getStatus() == AsyncTask.Status.PENDING || mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

						PwLog.p(TAG, "Run task. Execute task.");
						// A fresh task is needed because an AsyncTask instance can be executed
						// only once.
						mAsyncTask = new LocationAsyncTask();
						mAsyncTask.execute();
					}
					
					// Post again for another request made. This will reset the timer.
					mHandler.postDelayed(mRunnable, INTERVAL);
				}
			}
		};
	}
	
    /**
     * Request a location update. Not to be called publicly.
     * 
     * @param locationListener This represents the listener that will be in place to receive a location object reference
     */
	public void requestLocationUpdate(LocationListener locationListener, Context context) {
		
		PwLog.d(TAG, "requestLocationUpdate");
		
		if (locationListener == null) {
			throw new IllegalArgumentException("LocationListener object cannot be set to null.");
		}
		
		if (!mRequestedListeners.containsKey(locationListener)) {
			mRequestedListeners.put(locationListener, locationListener);
		}
		
		// Called every time, but startPolling does nothing when polling is already active.
		startPolling(context);
	}
	
    /**
     * Remove a location update. Not to be called publicly.
     * 
     * @param locationListener
     */
	public void removeUpdates(final LocationListener locationListener) {

		if (locationListener == null) {
			throw new IllegalArgumentException("LocationListener object cannot be set to null.");
		}
		
		// Removing a listener that was never registered leaves the map unchanged.
		mRequestedListeners.remove(locationListener);
		
		if (mRequestedListeners == null || mRequestedListeners.size() == 0) {
			PwLog.d(TAG, "removedUpdates stopPollingMSE()");
			stopPollingMSE();
		} else {
			
			PwLog.p(TAG, "removedUpdates listener size is " + mRequestedListeners.size());
		}
	}
	
	protected int getNumberOfRequests() {
        // The map is set in the constructor, so the -1 branch applies only if it is never built.
        return mRequestedListeners != null ? mRequestedListeners.size() : -1;
    }

    /**
     * Is the service running
     *
     * @return true if active and running, false if not
     */
    public boolean isActive() {
    	return mIsActive;
    }
	
    /**
     * Start polling for location
     */
	public void startPolling(Context context) {
		PwLog.d(TAG, "startPolling. isActive=" + isActive());
        if (!isActive()) {
        	// The flag is set before run() because the Runnable returns at once when isActive() is
        	// false; the first request starts right away on the calling thread.
        	mIsActive = true;
            mRunnable.run();
        }
	}
	
    /**
     * Stop polling for location
     */
	protected void stopPollingMSE() {
		if (mIsActive) {
			mIsActive = false;
			
			if (mHandler != null) {
				// Cancels only the pending re-post; a request already in flight still completes
				// and pushes its result.
				mHandler.removeCallbacks(mRunnable);
			}
		}
	}

	/**
     * Starts requesting location updates from Android Native
     * 
     */
	private void startLocationUpdate(Context context) {
		PwLog.d(TAG, "Location Update Started");
		androidLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		
		// Zero minimum time and distance ask for every update; the provider is the best one
		// matching the Criteria.
		androidLocationManager.requestLocationUpdates(0, 0, criteria, androidLocationListener, null);
	}
	
    /**
     * This method is called everytime there is a new location from the Android Platform. Check for "isIndoor" bundle
     * 
     * @param location
     */
	private void makeUseOfNewLocation(final Location location) {
		
		final Bundle locationBundle = location.getExtras();
		
		if (location.hasAccuracy()) {
			float accuracy = location.getAccuracy();
			PwLog.p(TAG, "Accuracy: " + accuracy);
			PwLog.p(TAG, "Location: " + location);
			PwLog.p(TAG, "Location bundle: " + Utils.printBundle(locationBundle));
			
		} else {
			PwLog.p(TAG, "Location No Accuracy");
		}
		
		new AsyncTask<Void, Void, BlueDot>() {
			@Override
			protected BlueDot doInBackground(Void... params) {
				
				String hashedMACAddress = getHashMacAddress(mContext);
				
				if (hashedMACAddress != null && hashedMACAddress.length() > 0) {

					if (locationBundle != null) {
						// The presence of this extra decides the source: without it, or without
						// any extras, platform updates are dropped through qualcommNotFound.
						if (locationBundle.containsKey("isIndoor")) {
							
							PwLog.d("TEST", "Qualcomm Found.");
							
							boolean isIndoor = locationBundle.getBoolean("isIndoor");
							
							// An outdoor fix returns null without touching either source, so
							// polling goes on.
							if (isIndoor) {
								
								// The fix time becomes updatedAt, which BlueDot.isOld measures
								// against one minute.
								BlueDot blueDot = new BlueDot(location.getTime());
								blueDot.setBuildingId(mPwBuildingData.getId());
								blueDot.setMACAddress(hashedMACAddress);

								if (locationBundle.containsKey("floorNumber")) {
									float floorNumber = locationBundle.getFloat("floorNumber");
									// The float level is truncated toward zero, so 1.7 becomes
									// level 1; without "floorNumber" the dot keeps level 0 and no
									// coordinates.
									blueDot.setLevel((int)floorNumber);
									PwFloor floor = PwMappingUtils.getFloorByLevel(blueDot.getLevel(), mPwBuildingData);
									if (floor != null) {
										blueDot.setFloorId(floor.getId());
									}
	
									// Maps latitude and longitude to map coordinates with the
									// per-level reference points in BlueDot.
									blueDot.setCoordinates(location, (int)floorNumber);
								}
								return blueDot;
							}
						} else {
							qualcommNotFound();
						}
					} else {
						qualcommNotFound();
					}
				} else {

					PwLog.d("TEST", "No MAC Address Found");
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(BlueDot bluedot) {
				
				// A non-null dot means the platform gives indoor fixes, so the server polling is
				// stopped.
				if (bluedot != null) {
					// Stop polling the server once the platform provides a location
					qualcommFound();
				}
				
				if (bluedot != null) {
					PwLog.p(TAG, "Result:" + bluedot.toString());
					pushToListeners(bluedot);
				}
			}
		}.execute();
	}

    /**
     * Internal use handles qualcommFound event
     */
	private void qualcommFound() {
		PwLog.d(TAG, "Qualcomm Found.");
		stopPollingMSE();
	}
	
    /**
     * Internal use handles qualcommNotFound event
     */	
	private void qualcommNotFound() {
		PwLog.p(TAG, "Qualcomm Not Found.");
		
		if (androidLocationManager != null) {
			androidLocationManager.removeUpdates(androidLocationListener);
		}
	}
	
    /**
     * Internal use pushes to listeners
     * 
     * @param blueDot
     */
	private void pushToListeners(final BlueDot blueDot) {

		if (mRequestedListeners != null && mRequestedListeners.size() > 0) {
			
			if (blueDot != null && pwBlueDotListener != null) {
				// Fired only for a non-null dot and then nulled, so the layer hears of
				// availability once.
				pwBlueDotListener.onBlueDotAvailable();
				pwBlueDotListener = null;
			}
			
			Set<LocationListener> listeners = mRequestedListeners.keySet();
			Iterator<LocationListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				LocationListener locationListener = iterator.next();
				// Called even when blueDot is null, which happens when a server request failed.
				locationListener.onBlueDotLocationListener(blueDot);
			}
		}
	}
	
    /**
     * getBlueDotDataFromNetwork will send a GET request to the location server to get the blue dot coordinates
     * 
     * @param hashedMacAddress
     * @return BlueDot
     * @throws IOException
     * @throws NoInternetException 
     * @throws EncryptionException 
     * @throws RetrofitError 
     */
	public static BlueDot getBlueDotDataFromNetwork(Context context, String hashedMacAddress, String venueId) throws IOException, NoInternetException, EncryptionException, RetrofitError {
		
		// The JSON body is built by plain string concatenation with no escaping of the two values.
		String body = "{\"macAddress\":\""+ hashedMacAddress +"\",\"venueGuid\":\"" + venueId + "\"}";
		
		PwLog.p(TAG, "Requesting a blue dot location. Body is " + body);
		
		BlueDotService service = ServerUtilities.getRestService(context, body, Config.BASE_LOCATION_URL, "GET", BlueDotService.class);
		// Checked only when Java assertions are enabled; otherwise a null service fails on the
		// next call.
		assert service != null;
		// The encoded body goes after "?" and is passed as an encoded path, so it is not encoded a
		// second time before being appended to "/coordinates".
		return service.getBlueDotData("?" + ServerUtilities.encodeString(body));
	}
	
	/**
	 * This internal method gets the saved hashedMacAddress from the sharedPreferences. 
	 * 
	 * @return hashedMacAddress
	 */
	static String getHashMacAddress(Context context) {
		Mapping mapping = new Mapping();
		String hashedMacAddress = mapping.getHashedMacAddressFromSharedPreferences(context);
		// A missing address is only logged; callers get null and must check it themselves.
		if (hashedMacAddress == null) {
			PwLog.e(TAG, "Failed to get the hashedMACaddress");
		}
		return hashedMacAddress;
	}
	
    /**
     * Inner class to be used as the Async to do long operation tasks
     *
     */
	private class LocationAsyncTask extends AsyncTask<Void, Void, BlueDot> {
		
    	/**
    	 * Implemented with getBlueDotDataFromNetwork if AsyncTask.execute() is invoked
    	 * 
    	 */
		@Override
		protected BlueDot doInBackground(Void... params) {
			
			String hashedMACAddress = getHashMacAddress(mContext);
			
			try {
				return getBlueDotDataFromNetwork(mContext, hashedMACAddress, new Mapping().getVenueGuid(mContext));
			} catch (IOException e) {
				PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. IOException Error msg: " + e);
				e.printStackTrace();
			} catch (NoInternetException e) {
				PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. NoInternetException Error msg: " + e);
				e.printStackTrace();
			} catch (EncryptionException e) {
				PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. EncryptionException Error msg: " + e);
				e.printStackTrace();
			} catch (RetrofitError e) {
				PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. RetrofitError Error msg: " + e);
				e.printStackTrace();
			}
			// Each of the four failures is logged and becomes a null result instead of being
			// thrown.
			return null;
		}
		
    	/**
    	 * Implemented after response with pushToListeners
    	 * 
    	 */
		@Override
		protected void onPostExecute(BlueDot bluedot) {
			
			if (bluedot != null) {
				PwLog.d(TAG, "Result:" + bluedot.toString());
			}
			// Runs on the main thread and forwards null results too, so listeners get a call for
			// every finished request.
			pushToListeners(bluedot);
		}
	}
}
