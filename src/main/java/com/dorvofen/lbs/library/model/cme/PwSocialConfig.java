/*
 * App-wide sharing settings, holding a share url for each store and a hash tag. They can be passed
 * between components through a Parcel. The three strings are written and read in one fixed order.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

/**
 * Share links and hash tag of the app (Gson fills the fields by their names).
 */
public class PwSocialConfig implements Parcelable {
    private String appStoreShareUrl;
    private String googlePlayShareUrl;
    private String socialHashTag;

    /**
     * Public no-argument constructor, so an empty config can be created directly.
     */
    public PwSocialConfig() {
    }

    /**
     * Private, so outside code rebuilds a config from a Parcel only through CREATOR. It reads the
     * three strings in the order writeToParcel writes them.
     */
    private PwSocialConfig(Parcel in) {
        appStoreShareUrl = ParcelUtils.readString(in);
        googlePlayShareUrl = ParcelUtils.readString(in);
        socialHashTag = ParcelUtils.readString(in);
    }

    public String getAppStoreShareUrl() {
        return appStoreShareUrl;
    }

    public String getGooglePlayShareUrl() {
        return googlePlayShareUrl;
    }

    public String getSocialHashTag() {
        return socialHashTag;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        ParcelUtils.writeString(dest, appStoreShareUrl);
        ParcelUtils.writeString(dest, googlePlayShareUrl);
        ParcelUtils.writeString(dest, socialHashTag);
    }

    public static final Creator<PwSocialConfig> CREATOR = new Creator<PwSocialConfig>() {
        @Override
        public PwSocialConfig createFromParcel(Parcel source) {
            return new PwSocialConfig(source);
        }

        @Override
        public PwSocialConfig[] newArray(int size) {
            return new PwSocialConfig[size];
        }
    };
}
