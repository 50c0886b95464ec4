/*
 * Featured-page item, holding the point's id, its title and two cell image urls. It can be written
 * to a Parcel and rebuilt from one.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

/**
 * A point of interest shown on the featured page (Gson fills the fields by their names).
 */
public class PwFeaturedItem extends PwBaseItem implements Parcelable {
    private int pointOfInterestId;
    private String title;
    private String cellImage_Regular;
    private String cellImage_Retina;

    /**
     * Reads the base fields first and then these four fields in the same order that writeToParcel
     * writes them. Any change to one method must be made to the other.
     */
    public PwFeaturedItem(Parcel source) {
        super(source);
        pointOfInterestId = source.readInt();
        title = ParcelUtils.readString(source);
        cellImage_Regular = ParcelUtils.readString(source);
        cellImage_Retina = ParcelUtils.readString(source);
    }

    public int getPointOfInterestId() {
        return pointOfInterestId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * ldpi, mdpi and hdpi give the regular image, other densities the retina one.
     */
    public String getCellImageUrl(String density) {
        return "ldpi".equals(density) || "mdpi".equals(density) || "hdpi".equals(density)
                ? cellImage_Regular : cellImage_Retina;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, because the Parcel constructor calls super(source) before
        // reading this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(pointOfInterestId);
        ParcelUtils.writeString(dest, title);
        ParcelUtils.writeString(dest, cellImage_Regular);
        ParcelUtils.writeString(dest, cellImage_Retina);
    }

    /**
     * Required by Parcelable to rebuild items, and arrays of items, from a Parcel.
     */
    public static final Creator<PwFeaturedItem> CREATOR = new Creator<PwFeaturedItem>() {
        @Override
        public PwFeaturedItem createFromParcel(Parcel source) {
            return new PwFeaturedItem(source);
        }

        @Override
        public PwFeaturedItem[] newArray(int size) {
            return new PwFeaturedItem[size];
        }
    };
}
