/*
 * Bundles an App, a Device and a timestamp string, and stamps each instance with a fixed schema
 * version when it is built. Equality and hashing cover all four fields. Nulls are handled on both
 * sides, and App and Device are compared through their own equals and hashCode.
 */
package com.dorvofen.mapping.model;

/**
 * Captures the app, device and timestamp items of a Mars payload.
 */
public class MarsPayload {

    private static final String APP = "app";
    
    private static final String DEVICE = "device";
    
    private static final String SCHEMA_VERSION = "schemaVersion";
    
    /**
     * The only constructor assigns this to schemaVersion, so every instance built there carries
     * this value.
     */
    private static final String SCHEMA_VERSION_VALUE = "1.0";
    
    private static final String TIMESTAMP = "timestamp";

    private App app;

    private Device device;

    private String timestamp;

    private String schemaVersion;

    public MarsPayload(App app, Device device, String timestamp) {
        // These asserts run only when assertions are enabled. Otherwise nulls are stored, and the
        // null-safe equals and hashCode below handle them.
        assert app != null;
        assert device != null;
        assert timestamp != null;

        this.app = app;
        this.device = device;
        this.timestamp = timestamp;
        this.schemaVersion = SCHEMA_VERSION_VALUE;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if ((o == null) || (getClass() != o.getClass())) result = false;
            else {
                MarsPayload that = (MarsPayload) o;
                // Fields are checked in turn, and the first mismatch sets the result to false. A
                // field that is null on both sides counts as equal.
                if (app != null ? !app.equals(that.app) : that.app != null) result = false;
                else if (device != null ? !device.equals(that.device) : that.device != null) result = false;
                else if (schemaVersion != null ? !schemaVersion.equals(that.schemaVersion) : that.schemaVersion != null) result = false;
                else if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = app != null ? app.hashCode() : 0;
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (schemaVersion != null ? schemaVersion.hashCode() : 0);
        return 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MarsPayload{" + "app='" + app + "'" + ", device=" + device + "'" + ", schemaVersion='" + schemaVersion
                + "'" + ", timestamp=" + timestamp + '}';
    }
}
