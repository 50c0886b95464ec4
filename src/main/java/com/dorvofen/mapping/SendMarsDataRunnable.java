package com.dorvofen.mapping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.mapping.model.App;
import com.dorvofen.mapping.model.Device;
import com.dorvofen.mapping.model.MarsPayload;
import com.dorvofen.mapping.model.MarsSuccessResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runnable that registers device parameters with MARS and retrieves a hashed mac address.
 */
public class SendMarsDataRunnable implements Runnable {

    private static final String TAG = "SendMarsDataRunnable";

    /** Key for bundle extra that specifies which venue guid to register the device under. */
    public final static String ARG_VENUE_GUID = "ARG_VENUE_GUID";

    /** Broadcast action sent when a MARS request has completed. */
    public final static String ACTION_MARS_DATA_RECEIVED = "com.dorvofen.mapping.ACTION_MARS_DATA_RECEIVED";

    /** Extra that will contain success data. */
    public final static String ARG_MARS_RESPONSE_DATA = "";

    /** Extra that will contain the error string. */
    public final static String ARG_MARS_ERROR = "com.dorvofen.mapping.EXTRA_MARS_ERROR";
    
    /** Return Status message for MAC Address response */
    public final static String ARG_MARS_MAC_ADDRESS_STATUS = "com.dorvofen.mapping.EXTRA_MARS_MAC_ADDRESS_STATUS";

    private final Context mContext;
    private final String mVenueGuid;

    /**
     * Creates an instance to register device parameters with MARS.
     * 
     * @param context A context.
     * @param args A bundle specifying which venue guid to register the device under. 
     * Required key is set in {@link #ARG_VENUE_GUID}.
     */
    public SendMarsDataRunnable(Context context, Bundle args) {
        assert args != null && args.size() > 0;
        // Keeps the application context so the runnable does not hold an activity while it runs.
        this.mContext = context.getApplicationContext();
        // Null when the bundle lacks ARG_VENUE_GUID; it is then sent as null in the payload.
        this.mVenueGuid = args.getString(ARG_VENUE_GUID);
    }

    @Override
    public void run() {
        MarsPayload payload = prepareMarsPayload();
        sendDataToMars(payload);
    }

    /**
     * Posts the payload and always broadcasts ACTION_MARS_DATA_RECEIVED once, whatever the
     * outcome. A success with a hashed MAC address adds the status and data extras, and a 404 or a
     * network failure adds ARG_MARS_ERROR. Any other failure sends the broadcast with no extras.
     */
    private void sendDataToMars(MarsPayload payload) {
        Intent intent = new Intent(ACTION_MARS_DATA_RECEIVED);

        // Try to register device with MARS
        try {
            MarsService mars = ServerUtilities.getRestService(mContext, payload, Config.BASE_MARS_URL,
                    "POST", MarsService.class);
            MarsSuccessResponse response = mars.registerDeviceInfo(payload);
            PwLog.p(TAG, "MARS Success: " + response.getData().getHashedMACAddress());
            processMarsSuccessResponse(intent, response);
        } 
        // Parse error response.
        catch(RetrofitError error) {
            Response r = error.getResponse();
            MarsSuccessResponse response = new MarsSuccessResponse();
            // Only a 404 or a network error produces an error message; other HTTP failures leave
            // the response without an error, so no error extra is added.
            if(r != null && r.getStatus() == 404) {
                PwLog.d(TAG, "Error from MARS: " + r.getStatus() + " - " + r.getReason());
                response.setError(response.new Error(r.getStatus(), r.getReason()));
            }
            // probably issues with the network
            else if(error.isNetworkError()) {
                PwLog.e(TAG, "Network Error, server is unavailable: " + error.getMessage());
                // Network errors have no HTTP status, so they are reported with code 0.
                response.setError(response.new Error(0, error.getMessage()));
            }
            processMarsErrorResponse(intent, response);
        }
        catch(Exception e) {
            PwLog.v(TAG, "Failed posting to MARS. " + e.toString());
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private MarsPayload prepareMarsPayload() {
        SessionData data = PwCoreModule.getInstance().getCoreSession().getSessionData();
        // The MAC address is lowercased when present and left null otherwise.
        String macAddress = null;

        // Lowercase the mac address when one is available.
        if(data.getDeviceMacAddress() != null) { macAddress = data.getDeviceMacAddress().toLowerCase(); }
        
        Device device = new Device(data.getDeviceBSSId(),
                                   data.getDeviceId(),
                                   data.getDeviceIp(true),
                                   macAddress,
                                   data.getAndroidOS());
        
        return new MarsPayload(new App(PwCoreSession.getInstance().getApplicationId(), mVenueGuid),
                               device,
                               com.dorvofen.core.internal.Utils.getCurrentTimeFormatted()
        );
    }

    private void processMacAddress(String macAddress) {
        // Persist it.
        Mapping m = new Mapping();
        m.storeMacAddressInSharePreferences(mContext, macAddress);
    }

    private void processMarsSuccessResponse(Intent intent, MarsSuccessResponse response) {
        // The hashed address is persisted only when it is non-empty; otherwise the broadcast
        // carries no success extras.
        if(response.getData() != null && !TextUtils.isEmpty(response.getData().getHashedMACAddress())) {
            intent.putExtra(ARG_MARS_MAC_ADDRESS_STATUS, true);
            intent.putExtra(ARG_MARS_RESPONSE_DATA, response.getData());
            processMacAddress(response.getData().getHashedMACAddress());
        }
    }

    private void processMarsErrorResponse(Intent intent, MarsSuccessResponse response) {
        if(response.getError() != null) {
            PwLog.d(TAG, "Error response from MARS: " + response.getError().getMessage());
            intent.putExtra(ARG_MARS_ERROR, response.getError().getMessage());
        }
    }
}
