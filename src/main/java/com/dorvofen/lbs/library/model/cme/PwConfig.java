/*
 * Holds the Android upgrade settings: whether an upgrade is forced and the minimum version number.
 * Unlike the other models here it does not extend PwBaseItem, so its parcel holds only these two
 * values, a byte followed by an int.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

public class PwConfig implements Parcelable {

    private boolean forceUpgradeAndroid;
    private int minimumVersionAndroid;

    public final static Creator<PwConfig> CREATOR = new Creator<PwConfig>() {
        public PwConfig createFromParcel(Parcel source) {
            return new PwConfig(source);
        }

        public PwConfig[] newArray(int size) {
            return new PwConfig[size];
        }
    };

    public PwConfig() {

    }

    public PwConfig(Parcel in) {
        // Only a byte of exactly 1 reads as true, and writeToParcel writes 1 or 0.
        this.forceUpgradeAndroid = in.readByte() == 1;
        this.minimumVersionAndroid = in.readInt();
    }

    public boolean isForceUpgradeAndroid() {
        return forceUpgradeAndroid;
    }

    public void setForceUpgradeAndroid(boolean forceUpgradeAndroid) {
        this.forceUpgradeAndroid = forceUpgradeAndroid;
    }

    public int getMinimumVersionAndroid() {
        return minimumVersionAndroid;
    }

    public void setMinimumVersionAndroid(int minimumVersionAndroid) {
        this.minimumVersionAndroid = minimumVersionAndroid;
    }

    /**
     * Equal when both fields match, and hashCode uses the same two fields, so equal configs hash
     * alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwConfig pwConfig = (PwConfig) o;

        if (forceUpgradeAndroid != pwConfig.forceUpgradeAndroid) return false;
        if (minimumVersionAndroid != pwConfig.minimumVersionAndroid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (forceUpgradeAndroid ? 1 : 0);
        result = 31 * result + minimumVersionAndroid;
        return result;
    }

    /**
     * super.toString() here is Object's, so the class name and identity hash follow the fields.
     */
    @Override
    public String toString() {
        return "PwConfig{" +
                "forceUpgradeAndroid=" + forceUpgradeAndroid +
                ", minimumVersionAndroid=" + minimumVersionAndroid +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: the flag byte, then the version int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (forceUpgradeAndroid ? 1 : 0));
        dest.writeInt(minimumVersionAndroid);
    }
}
