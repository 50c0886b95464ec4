/*
 * Holds advertising settings for a content item: whether ads are on, a display interval, an ad
 * type string, and separate zone ids for phones and tablets. PwAdConfig extends PwBaseItem, so its
 * parcel data begins with the base fields and its equality and hashing include them. Callers use
 * getZoneId to pick the zone for the current device and isBannerAd to test the ad type. The parcel
 * constructor and writeToParcel must list fields in the same order.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

public class PwAdConfig extends PwBaseItem implements Parcelable {
    private boolean enabled;
    private int displayInterval;
    private String adType;
    private int androidZoneIdPhone;
    private int androidZoneIdTablet;

    public PwAdConfig() {}

    public PwAdConfig(Parcel source) {
        // The base item's fields come first in the parcel, so super must read them before this
        // class reads its own.
        super(source);
        // The flag travels as one byte, 1 for true and 0 for false, matching the write side.
        this.enabled = source.readByte() == 1;
        this.displayInterval = source.readInt();
        this.adType = ParcelUtils.readString(source);
        this.androidZoneIdPhone = source.readInt();
        this.androidZoneIdTablet = source.readInt();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isBannerAd() {
        // Matches "banner" anywhere in the type and ignores case, so "MobileBanner" is a banner ad
        // while null or an empty type is not.
        return adType != null && !adType.isEmpty() && adType.toLowerCase().contains("banner");
    }

    /**
     * Convenience function which uses the tablet zone id if we're on a tablet and the tablet zone
     * id is greater than 0, otherwise uses phone zone id
     *
     * @param isTablet Whether or not the current device is a tablet
     * @return proper zone id to use depending on device and config
     */
    public int getZoneId(boolean isTablet) {
        int zoneId;
        // A tablet zone of zero or less counts as not set; for example, a tablet with tablet zone
        // 0 and phone zone 42 gets 42.
        if (isTablet && androidZoneIdTablet > 0) {
            zoneId = androidZoneIdTablet;
        } else {
            zoneId = androidZoneIdPhone;
        }
        return zoneId;
    }

    public int getAndroidZoneIdPhone() {
        return androidZoneIdPhone;
    }

    public void setAndroidZoneIdPhone(int androidZoneIdPhone) {
        this.androidZoneIdPhone = androidZoneIdPhone;
    }

    public int getAndroidZoneIdTablet() {
        return androidZoneIdTablet;
    }

    public void setAndroidZoneIdTablet(int androidZoneIdTablet) {
        this.androidZoneIdTablet = androidZoneIdTablet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first so the parcel constructor's call to super reads them at the
        // right place.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(this.displayInterval);
        ParcelUtils.writeString(dest, this.adType);
        dest.writeInt(this.androidZoneIdPhone);
        dest.writeInt(this.androidZoneIdTablet);
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else if (!super.equals(o)) {
            equal = false;
        } else {
            PwAdConfig adConfig = (PwAdConfig) o;
            if (androidZoneIdPhone != adConfig.androidZoneIdPhone) {
                equal = false;
            } else if (androidZoneIdTablet != adConfig.androidZoneIdTablet) {
                equal = false;
            } else if (displayInterval != adConfig.displayInterval) {
                equal = false;
            } else if (enabled != adConfig.enabled) {
                equal = false;
            } else {
                equal = adType != null ? adType.equals(adConfig.adType) : adConfig.adType == null;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Starts from the base item's hash so objects that are equal here also get equal hashes.
        int result = super.hashCode();
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + displayInterval;
        result = 31 * result + (adType != null ? adType.hashCode() : 0);
        result = 31 * result + androidZoneIdPhone;
        result = 31 * result + androidZoneIdTablet;
        return result;
    }

    @Override
    public String toString() {
        // Only the ad fields are printed; the inherited base item fields are left out.
        return "PwAdConfig{" +
                "enabled=" + enabled +
                ", displayInterval=" + displayInterval +
                ", adType='" + adType + '\'' +
                ", androidZoneIdPhone=" + androidZoneIdPhone +
                ", androidZoneIdTablet=" + androidZoneIdTablet +
                '}';
    }

    public static final Creator<PwAdConfig> CREATOR = new Creator<PwAdConfig>() {
        @Override
        public PwAdConfig createFromParcel(Parcel source) {
            return new PwAdConfig(source);
        }

        @Override
        public PwAdConfig[] newArray(int size) {
            return new PwAdConfig[size];
        }
    };
}
