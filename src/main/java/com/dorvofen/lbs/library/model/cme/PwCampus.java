/*
 * Describes a campus by its id, name and two structure ids, on top of the PwBaseItem fields. An
 * instance can only be made by reading a Parcel, and the constructor must read fields in the same
 * order writeToParcel writes them, base fields first. There are no setters, so the values read
 * from the parcel stay fixed.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

public class PwCampus extends PwBaseItem implements Parcelable {

    private int buildingStructureId;
    private int menuItemsStructureId;
    private String campusId;
    private String campusName;

    /**
     * Android calls this to rebuild campuses from a Parcel. It is the only way to make one, since
     * the Parcel constructor is the sole constructor.
     */
    public final static Creator<PwCampus> CREATOR = new Creator<PwCampus>() {
        public PwCampus createFromParcel(Parcel source) {
            return new PwCampus(source);
        }

        public PwCampus[] newArray(int size) {
            return new PwCampus[size];
        }
    };

    /**
     * After the base fields, reads two ints and then two strings. The ParcelUtils.readString calls
     * pair with the ParcelUtils.writeString calls in writeToParcel.
     */
    public PwCampus(Parcel in) {
        super(in);
        this.buildingStructureId = in.readInt();
        this.menuItemsStructureId = in.readInt();
        this.campusId = ParcelUtils.readString(in);
        this.campusName = ParcelUtils.readString(in);
    }

    public int getBuildingStructureId() {
        return buildingStructureId;
    }

    public int getMenuItemsStructureId() {
        return menuItemsStructureId;
    }

    public String getCampusId() {
        return campusId;
    }

    public String getCampusName() {
        return campusName;
    }

    /**
     * Two campuses are equal only when the base item and all four fields match, and a null string
     * matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        PwCampus that = (PwCampus) o;

        if (buildingStructureId != that.buildingStructureId) {
            return false;
        }
        if (menuItemsStructureId != that.menuItemsStructureId) {
            return false;
        }
        if (campusId != null ? !campusId.equals(that.campusId) : that.campusId != null) {
            return false;
        }
        if (campusName != null ? !campusName.equals(that.campusName) : that.campusName != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same fields as equals, starting from the base hash, so equal campuses hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + buildingStructureId;
        result = 31 * result + menuItemsStructureId;
        result = 31 * result + (campusId != null ? campusId.hashCode() : 0);
        result = 31 * result + (campusName != null ? campusName.hashCode() : 0);
        return result;
    }

    /**
     * Lists only this class's own fields and leaves out the base item's string.
     */
    @Override
    public String toString() {
        return "PwCampus{" +
                "buildingStructureId=" + buildingStructureId +
                ", menuItemsStructureId=" + menuItemsStructureId +
                ", campusId='" + campusId + '\'' +
                ", campusName='" + campusName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then the same int, int, string, string order the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(buildingStructureId);
        dest.writeInt(menuItemsStructureId);
        ParcelUtils.writeString(dest, campusId);
        ParcelUtils.writeString(dest, campusName);
    }
}
