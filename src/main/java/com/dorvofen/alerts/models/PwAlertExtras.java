package com.dorvofen.alerts.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data from push notification.
 */
public class PwAlertExtras implements Parcelable {
    /**
     * Data key for alert message
     */
    public static final String DATA_ALERT = "data.alert";
    /**
     * Data key for data collapse key
     */
    public static final String DATA_COLLAPSEKEY =
            "data.collapseKey";
    /**
     * Data key for collapse key
     */
    public static final String COLLAPSEKEY = "collapse_key";
    /**
     * Data key for from
     */
    public static final String FROM = "from";
    /**
     * Data key for PID
     */
    public static final String DATA_PID = "data.pid";
    /**
     * Data key for PushType
     */
    public static final String DATA_PUSH_TYPE = "data.pushType";
    /**
     * Rebuilds an instance by parsing the parceled bundle again, so every field comes from the raw
     * bundle and nothing else is parceled. An instance made with the no-argument constructor
     * parcels a null bundle and comes back with all fields unset.
     */
    public static final Creator<PwAlertExtras> CREATOR = new Creator<PwAlertExtras>() {
        @Override
        public PwAlertExtras createFromParcel(Parcel source) {
            return new PwAlertExtras(source.readBundle());
        }

        @Override
        public PwAlertExtras[] newArray(int size) {
            return new PwAlertExtras[size];
        }
    };
    private String dataAlert;
    private String dataCollapseKey;
    private String collapseKey;
    private String from;
    private String dataPID;
    private int dataPushType;
    private Bundle rawBundle;

    public PwAlertExtras() {
    }

    /**
     * Parse the extra data from a push notification.
     *
     * @param extra Bundle containing extra data.
     */
    public PwAlertExtras(Bundle extra){
        // A null bundle leaves every field at its default: null strings and a push type of 0.
        parseExtra(extra);
    }

    /**
     * @param extra Bundle containing extra data.
     */
    public void parseExtra(Bundle extra) {
        if (extra != null) {
            dataAlert = extra.getString(DATA_ALERT);
            dataCollapseKey = extra.getString(DATA_COLLAPSEKEY);
            collapseKey = extra.getString(COLLAPSEKEY);
            from = extra.getString(FROM);
            dataPID = extra.getString(DATA_PID);
            // The push type arrives as a string. A missing or non-numeric "data.pushType" leaves
            // the push type at 0.
            try {
                dataPushType = Integer.parseInt(extra.getString(DATA_PUSH_TYPE));
            } catch (NumberFormatException e) {
                dataPushType = 0;
            }
            // The mappings are copied so that later additions or removals in the caller's bundle
            // do not change what is parceled.
            rawBundle = new Bundle(extra);
        }
    }

    /**
     * Returns the data from a notification's alert string.
     *
     * @return Returns the alert message that is set in the "data.alert" intent extra field.
     */
    public String getAlertMessage() {
        return this.dataAlert;
    }

    /**
     * @return Returns the data collapse key string set from the "data.collapseKey" intent extra field.
     */
    public String getDataCollapseKey() {
        return this.dataCollapseKey;
    }

    /**
     * Returns the collapse_key string  set from the "collapse_key" intent extra field.
     */
    public String getCollapseKey() {
        return this.collapseKey;
    }

    /**
     * @return Returns the "from" string set from the "from" intent extra field.
     */
    public String getFrom() {
        return from;
    }

    /**
     * @return Returns the "PID" string set from the "PID" intent extra field.
     */
    public String getDataPID() {
        return dataPID;
    }

    /**
     * @return Returns the data PushType int set from the "PushType" intent extra field.
     */
    public int getDataPushType() {
        return dataPushType;
    }

    /**
     * @return Returns the raw bundle attached to the PwAlertExtras object.
     */
    public Bundle getRawBundle() {
        return rawBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw bundle is written, and createFromParcel rebuilds the typed fields from it,
        // so the two must stay in step.
        dest.writeBundle(rawBundle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwAlertExtras that = (PwAlertExtras) o;

        if (dataPushType != that.dataPushType) return false;
        if (collapseKey != null ? !collapseKey.equals(that.collapseKey) : that.collapseKey != null)
            return false;
        if (dataAlert != null ? !dataAlert.equals(that.dataAlert) : that.dataAlert != null)
            return false;
        if (dataCollapseKey != null ? !dataCollapseKey.equals(that.dataCollapseKey) : that.dataCollapseKey != null)
            return false;
        if (dataPID != null ? !dataPID.equals(that.dataPID) : that.dataPID != null) return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (rawBundle != null ? !rawBundle.equals(that.rawBundle) : that.rawBundle != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier; a null field
        // counts as 0.
        int result = dataAlert != null ? dataAlert.hashCode() : 0;
        result = 31 * result + (dataCollapseKey != null ? dataCollapseKey.hashCode() : 0);
        result = 31 * result + (collapseKey != null ? collapseKey.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (dataPID != null ? dataPID.hashCode() : 0);
        result = 31 * result + dataPushType;
        result = 31 * result + (rawBundle != null ? rawBundle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwAlertExtras{" +
                "dataAlert='" + dataAlert + '\'' +
                ", dataCollapseKey='" + dataCollapseKey + '\'' +
                ", collapseKey='" + collapseKey + '\'' +
                ", from='" + from + '\'' +
                ", dataPID='" + dataPID + '\'' +
                ", dataPushType=" + dataPushType +
                ", rawBundle=" + rawBundle +
                '}';
    }
}
