package com.dorvofen.mapping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stores and reads the hashed mac address and the venue guid in shared preferences.
 *
 */
public class Mapping {

    /**
     * This is the preferences file name used by getSharedPreferences. The other two constants are
     * keys inside that file.
     */
    public static final String PREF_COM_DORVOFEN_MAAS_MAC_HASH = "com.dorvofen.maas.mac.hash.pref";

    /** Stores the <code>SharedPreferences</code> key associated with the mac hash. */
    public static final String SP_COM_DORVOFEN_MAAS_MAC_HASH = "com.dorvofen.maas.mac.hash.key";

    /** Stores the <code>SharedPreferences</code> key associated with the venue guid. */
    static final String SP_COM_DORVOFEN_MAAS_VENUE_GUID = "com.dorvofen.maas.venue.guid";

    /**
     * Processes the mac address for location based services.
     *
     * @param context
     *            The context.
     * @param venueGuid
     *            the venue guid
     * @return always false
     */
    public boolean processMacAddressForLocationBasedServices(Context context, String venueGuid) {
        // Start the service for sending the hashed mac address
        Bundle runnableExtras = new Bundle();
        // The runnable receives the guid in its extras under this key.
        runnableExtras.putString(SendMarsDataRunnable.ARG_VENUE_GUID, venueGuid);
        com.dorvofen.core.internal.Utils.executeRunnableInCoreService(context, SendMarsDataRunnable.class,
                runnableExtras);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_COM_DORVOFEN_MAAS_VENUE_GUID, venueGuid);
        editor.commit();
        // Always false, whether or not a hash is stored.
        return false;
    }

    /**
     * Returns null until processMacAddressForLocationBasedServices has stored a guid.
     */
    public String getVenueGuid(Context context) {
        return getSharedPreferences(context).getString(SP_COM_DORVOFEN_MAAS_VENUE_GUID, null);
    }

    /**
     * Gets the hashed mac address from shared preferences.
     *
     * @param context
     *            The context.
     * @return the hashed mac address
     */
    public String getHashedMacAddressFromSharedPreferences(Context context) {
        return getSharedPreferences(context).getString(SP_COM_DORVOFEN_MAAS_MAC_HASH, null);
    }

    /**
     * Store hashed mac address in shared preferences.
     *
     * @param context
     *            The context.
     * @param hashedMacAddress
     *            The hashed mac address.
     */
    public void storeMacAddressInSharePreferences(Context context, String hashedMacAddress) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_COM_DORVOFEN_MAAS_MAC_HASH, hashedMacAddress);
        editor.commit();
    }

    /**
     * Checks if the hashed mac address is available in shared preferences.
     *
     * @param context
     *            The context.
     * @return true, if hashed mac address is available
     */
    protected boolean isHashedMacAddressAvailable(Context context) {
        // A null and an empty stored value both count as unavailable.
        return !TextUtils.isEmpty(getHashedMacAddressFromSharedPreferences(context));
    }

    /**
     * Removes the hashed mac address from shared preferences.
     *
     * @param context
     *            The context.
     */
    public void removeHashedMacAddressFromSharedPreferences(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SP_COM_DORVOFEN_MAAS_MAC_HASH);
        editor.commit();
    }

    /**
     * Gets the shared preferences.
     *
     * @param context
     *            The context.
     * @return the shared preferences
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return com.dorvofen.core.internal.Utils.getSharedPreferences(context, PREF_COM_DORVOFEN_MAAS_MAC_HASH);
    }
}
