/*
 * Holds a venue's campus structure id, venue id and name on top of the base item's fields, and
 * carries them through an Android Parcel. The Parcel constructor and writeToParcel must use the
 * same order: base fields first, then the two ints, then the name through ParcelUtils. If one
 * order changes without the other, every later field is misread. The fields are set only by the
 * Parcel constructor, since the class has no setters. equals and hashCode both build on the base
 * class result with the same three fields, so equal venues hash alike.
 */
package com.dorvofen.lbs.venue.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.model.cme.PwBaseItem;

/**
 * Represents an LBS venue.
 */
public class PwVenue extends PwBaseItem implements Parcelable {
    private int campusStructureId;

    private int venueId;

    private String venueName;

    /**
     * Constructor
     * @param source The Parcel
     */
    public PwVenue(Parcel source) {
        // Base fields must be read first, because writeToParcel writes them before this class's
        // fields.
        super(source);
        this.campusStructureId = source.readInt();
        this.venueId = source.readInt();
        this.venueName = ParcelUtils.readString(source);
    }

    /**
     * Gets the campus structure id
     * @return The campus structure id
     */
    public int getCampusStructureId() {
        return this.campusStructureId;
    }

    /**
     * Gets the venue id
     * @return The venue id
     */
    public int getVenueId() {
        return this.venueId;
    }

    /**
     * Gets the venue name
     * @return The lbs venue name
     */
    public String getVenueName() {
        return this.venueName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // PwVenue.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PwVenue pwVenue = (PwVenue) o;

        if (campusStructureId != pwVenue.campusStructureId) {
            return false;
        }
        if (venueId != pwVenue.venueId) {
            return false;
        }
        // Compares names without failing on null; two null names count as equal.
        if ((venueName != null) ? !venueName.equals(pwVenue.venueName)
                : pwVenue.venueName != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with factor 31. For example, base 7,
        // campusStructureId 2 and venueId 5 give (7*31+2)*31+5 = 6794, and a null name then gives
        // 6794*31+0 = 210614.
        int result = super.hashCode();
        result = 31 * result + campusStructureId;
        result = 31 * result + venueId;
        result = 31 * result + ((venueName != null) ? venueName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists only this class's three fields; base class fields are not included.
        return "PwVenue{"
                + "campusStructureId=" + campusStructureId
                + ", venueId=" + venueId
                + ", venueName='" + venueName + '\''
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.campusStructureId);
        dest.writeInt(this.venueId);
        ParcelUtils.writeString(dest, this.venueName);
    }

    /**
     * Android rebuilds instances through this public static CREATOR field, which delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PwVenue> CREATOR = new Parcelable.Creator<PwVenue>() {
        @Override
        public PwVenue createFromParcel(Parcel source) {
            return new PwVenue(source);
        }

        @Override
        public PwVenue[] newArray(int size) {
            return new PwVenue[size];
        }
    };
}
