/*
 * Photo with a title, a description, a full image url and a thumbnail url. It can be written to a
 * Parcel and rebuilt from one.
 */
package com.dorvofen.lbs.library.model.cme.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

/**
 * A gallery module (title and id) and also a photo of that gallery.
 */
public class PwPhoto extends PwModule {

    private String title;
    private String description;
    private String imageUrl;
    private String thumbnailUrl;

    /**
     * Public no-argument constructor for photos that are not rebuilt from a Parcel.
     */
    public PwPhoto() {
    }

    /**
     * Reads the module fields, then the four strings in write order. A mismatch with writeToParcel
     * would put each value into the wrong field.
     */
    public PwPhoto(Parcel source) {
        super(source);
        title = ParcelUtils.readString(source);
        description = ParcelUtils.readString(source);
        imageUrl = ParcelUtils.readString(source);
        thumbnailUrl = ParcelUtils.readString(source);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The module fields are written first, matching the super(source) call in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeString(dest, title);
        ParcelUtils.writeString(dest, description);
        ParcelUtils.writeString(dest, imageUrl);
        ParcelUtils.writeString(dest, thumbnailUrl);
    }

    /**
     * Lets Parcelable rebuild photos, and arrays of photos, from a Parcel.
     */
    public static final Parcelable.Creator<PwPhoto> CREATOR = new Parcelable.Creator<PwPhoto>() {
        public PwPhoto createFromParcel(Parcel source) {
            return new PwPhoto(source);
        }

        public PwPhoto[] newArray(int size) {
            return new PwPhoto[size];
        }
    };
}
