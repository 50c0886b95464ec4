/*
 * Holds five strings that identify a device: access point BSSID, device id, IP address, MAC
 * address and platform id. Equality and the hash are built from all five. The public constructor
 * passes the MAC address to the private one, then sets the other four. Null is checked only
 * through assert, which runs only when assertions are enabled.
 */
package com.dorvofen.mapping.model;

/**
 * Captures all of the items required for the 'device' section of a {@link com.dorvofen.mapping.model.MarsPayload}
 * instance.
 */
@SuppressWarnings("unused")
public class Device {

    private static final String AP_BSSID = "apBSSID";

    private static final String DEVICE_ID = "deviceId";

    private static final String IP_ADDRESS = "ipAddress";

    private static final String MAC_ADDRESS = "macAddress";

    private static final String PLATFORM_ID = "platformId";

    private String apBSSID;
    
    private String deviceId;
    
    private String ipAddress;
    
    private String macAddress;

    private String platformId;

    /**
     * Reached only through this(...) in the public constructor, which sets the MAC address before
     * the other fields.
     */
    @SuppressWarnings("UnusedDeclaration")
    private Device(String macAddress) {
        assert macAddress != null;
        this.macAddress = macAddress;
    }
    
    public Device(String apBssid, String deviceId, String ipAddress, String macAddress, String platformId) {
        this(macAddress);
        assert apBssid != null;
        assert deviceId != null;
        assert ipAddress != null;
        assert platformId != null;

        apBSSID = apBssid;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.platformId = platformId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else if ((o != null) && (getClass() == o.getClass())) {
            Device device = (Device) o;
            // A mismatch in any of the first three fields settles the result as false. Otherwise
            // the MAC address and platform id decide it. Every field is dereferenced, so a null
            // field throws NullPointerException.
            if (!apBSSID.equals(device.apBSSID) || !deviceId.equals(device.deviceId) || !ipAddress.equals(device.ipAddress))
                result = false;
            else {
                result = macAddress.equals(device.macAddress) && platformId.equals(device.platformId);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order that equals checks them, using the 31 multiplier, so
        // equal devices hash equally.
        int result = apBSSID.hashCode();
        result = 31 * result + deviceId.hashCode();
        result = 31 * result + ipAddress.hashCode();
        result = 31 * result + macAddress.hashCode();
        return 31 * result + platformId.hashCode();
    }

    @Override
    public String toString() {
        return "Device{" + "apBSSID='" + apBSSID + "'" + ", deviceId='" + deviceId + "'" + ", ipAddress='" + ipAddress
                + "'" + ", macAddress='" + macAddress + "'" + ", platformId='" + platformId + "'" + '}';
    }
}
