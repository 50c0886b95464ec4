/*
 * Created by PwCoreSession.registerKeys with the app context, app id and access key. Device facts
 * are read on each call rather than cached. The only exception is the fallback device id, which is
 * kept in shared preferences. getAllDataPayload assembles the common analytics fields, which
 * callers extend with event fields and a location.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * What the session knows of the app and the device, and the common payload of analytics bodies.
 */
public final class SessionData {

    private static final String PREFS_DEVICE = "com.dorvofen.core.DEVICE";
    private static final String KEY_DEVICE_ID = "deviceId";

    private final Context mContext;
    private final String mApplicationId;
    private final String mAppAccessKey;

    SessionData(Context context, String applicationId, String appAccessKey) {
        mContext = context;
        mApplicationId = applicationId;
        mAppAccessKey = appAccessKey;
    }

    public String getAppAccessKey() {
        return mAppAccessKey;
    }

    /**
     * The Android id, or a random id kept for the app when the device has none.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android id falls through to the fallback id.
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = Utils.getSharedPreferences(mContext, PREFS_DEVICE);
        id = sp.getString(KEY_DEVICE_ID, null);
        // The first call without an Android id creates a UUID and saves it. Later calls read the
        // same value, so it stays stable until the app's preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * The density bucket of the screen: "ldpi", "mdpi", "hdpi", "xhdpi" or "xxhdpi".
     */
    public String getScreenDensity() {
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        // Boundaries are at most 120 dpi for ldpi, 160 for mdpi, 240 for hdpi and 320 for xhdpi,
        // with anything higher reported as xxhdpi. Example: 213 gives hdpi, and 480 gives xxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        }
        return "xxhdpi";
    }

    /**
     * The Wi-Fi MAC address, or null when the Wi-Fi service does not tell it.
     */
    public String getDeviceMacAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The BSSID of the access point the device is on, or "" when there is none.
     */
    public String getDeviceBSSId() {
        WifiInfo info = getWifiInfo();
        String bssid = info == null ? null : info.getBSSID();
        // A missing Wi-Fi service, a missing permission or no connected access point all give ""
        // rather than null.
        return bssid == null ? "" : bssid;
    }

    /**
     * The first non-loopback address of the device (IPv4 or IPv6 as asked), or "" when there is none.
     */
    public String getDeviceIp(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Loopback addresses and addresses of the other family are skipped: useIPv4
                    // true skips IPv6, false skips IPv4. The first match in enumeration order
                    // wins.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    // A scoped IPv6 address ends in "%" plus a zone; the suffix is cut, so
                    // "fe80::1%wlan0" becomes "fe80::1".
                    int scope = host.indexOf('%');
                    return scope < 0 ? host : host.substring(0, scope);
                }
            }
        } catch (Exception e) {
            // getNetworkInterfaces can return null, which makes Collections.list throw; that
            // failure is logged here and the method returns "".
            PwLog.w("SessionData", "No network address: " + e);
        }
        return "";
    }

    public String getAndroidOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The common part of an analytics body, as JSON text; null if it cannot be built.
     */
    public String getAllDataPayload(String type, String sessionId, String timestamp, String action) {
        try {
            JSONObject obj = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null session id or timestamp
            // leaves that key out of the body.
            obj.put("type", type);
            obj.put("action", action);
            obj.put("timestamp", timestamp);
            obj.put("sessionId", sessionId);
            obj.put("applicationId", mApplicationId);
            // Reading the device id can write shared preferences on the first call when there is
            // no Android id.
            obj.put("deviceId", getDeviceId());
            obj.put("platform", "Android");
            obj.put("osVersion", Build.VERSION.RELEASE);
            obj.put("deviceModel", Build.MODEL);
            obj.put("screenDensity", getScreenDensity());
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts the location under "location" in the payload.
     */
    public void addLocationToData(JSONObject data, Location location) throws JSONException {
        JSONObject loc = new JSONObject();
        // put rejects NaN or infinite doubles with JSONException, which this method passes on to
        // its caller.
        loc.put("latitude", location.getLatitude());
        loc.put("longitude", location.getLongitude());
        // Accuracy is put only when the fix has one, so the key is absent rather than 0.
        if (location.hasAccuracy()) {
            loc.put("accuracy", location.getAccuracy());
        }
        loc.put("provider", location.getProvider());
        // Replaces any "location" key already in the payload.
        data.put("location", loc);
    }

    private WifiInfo getWifiInfo() {
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            return wifi == null ? null : wifi.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
