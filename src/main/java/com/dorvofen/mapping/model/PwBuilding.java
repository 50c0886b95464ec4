/*
 * Models a building as an id, name, latitude, longitude, street address and an ordered list of
 * PwFloor objects, and carries the whole tree through an Android Parcel. Callers can look up
 * floors by id, compare floor dates, and sort floors and their resources. compareDateTo pairs
 * floors by list position, so both buildings' lists need the same order, which sort() can provide.
 * The floors are written as one Parcelable array after the scalar fields, so the read order in the
 * Parcel constructor must match the write order.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Top-level container for floors
 */
public class PwBuilding implements Parcelable {

    private long id;

    private String name;

    /**
     * The main constructor creates this as an empty list, so it starts non-null. The Parcel
     * constructor replaces it only when it reads a floor array.
     */
    private ArrayList<PwFloor> floors;

    private float latitude;

    private float longitude;

    private String streetAddress;

    public PwBuilding(long id, String name, float latitude, float longitude, String streetAddress) {
        assert name != null;
        // Latitude must be in [-90, 90], longitude in [-180, 180], and the address non-empty.
        // These rules are enforced only when assertions are enabled.
        assert latitude >= -90 && latitude <= 90;
        assert longitude >= -180 && longitude <= 180;
        assert streetAddress != null && streetAddress.length() > 0;

        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.streetAddress = streetAddress;
        this.floors = new ArrayList<PwFloor>();
    }

    PwBuilding(Parcel source) {
        // Java evaluates these arguments left to right, so the reads happen in the order
        // writeToParcel wrote them: id, name, latitude, longitude, address.
        this(source.readLong(), ParcelUtils.readString(source), source.readFloat(), source.readFloat(), ParcelUtils
                .readString(source));
        Parcelable[] arr = source.readParcelableArray(PwFloor.class.getClassLoader());
        if (arr != null) {
            // readParcelableArray returns a Parcelable[], so the elements are copied into a
            // PwFloor[]. The result is wrapped in a new ArrayList because Arrays.asList returns a
            // fixed-size list.
            PwFloor[] convertedArr = Arrays.copyOf(arr, arr.length, PwFloor[].class);
            this.floors = new ArrayList<PwFloor>(Arrays.asList(convertedArr));
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getLatitude() {
        return latitude;
    }

    /**
     * Returns the live list, so any change the caller makes alters this building.
     */
    public ArrayList<PwFloor> getFloors() {
        return floors;
    }

    public PwFloor findFloorById(long id) {
        if (floors == null || floors.isEmpty()) return null;
        // A linear scan that returns the first floor with a matching id, so later floors with a
        // duplicate id are never found. Returns null when no floor matches.
        for (PwFloor floor : floors)
            if (floor.getId() == id) return floor;
        return null;
    }

    public int findFloorIndexById(long id) {
        if (floors == null || floors.isEmpty()) return -1;
        for (int i = 0, l = floors.size(); i < l; i++)
            if (floors.get(i).getId() == id) return i;
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        ParcelUtils.writeString(dest, this.name);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        ParcelUtils.writeString(dest, this.streetAddress);
        // floors is non-null here because every constructor path leaves it set.
        dest.writeParcelableArray(floors.toArray(new PwFloor[floors.size()]), flags);
    }

    public void nullifyImages() {
        if (floors != null) for (PwFloor f : floors) {
            f.nullifyImages();
        }
    }

    /**
     * Compare the dates for all floors in this building to the dates of the floors in <code>other</code>.
     * @param other
     *            The building to compare with
     * @return -1 if any of the other building's floors are newer, 1 if any of this building's floors are newer or
     *         the floor counts differ, otherwise 0.
     */
    public int compareDateTo(PwBuilding other) {
        // Worked cases: list sizes 3 and 2 give 1. Per-floor results [-1, 0, 0] give -1. Results
        // [-1, 1, ...] return 1 at the second floor, because a newer floor here overrides any
        // earlier -1.
        int result = 0;
        if (this.floors == null && other.floors != null) result = -1;
        else if (this.floors == null) result = 0;
        else if (other.floors == null) result = 1;
        else
        {
            int thisSize = this.floors.size();
            int otherSize = other.floors.size();

            if (thisSize != otherSize) result = 1;
            else {
                for (int i = 0; i < thisSize; i++) {
                    PwFloor thisFloor = this.floors.get(i);
                    PwFloor otherFloor = other.floors.get(i);
                    int check = thisFloor.compareDateTo(otherFloor);
                    if (check == 1) return 1;
                    if (check == -1) result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Sort the floors and the resources of each floor.
     */
    public void sort() {
        // Collections.sort uses PwFloor's natural ordering. A NullPointerException from any step
        // is swallowed, for example from a floor whose resources are null. That stops the sort at
        // that point and leaves later floors' resources unsorted.
        try {
            Collections.sort(floors);
            for (PwFloor floor : floors) {
                Collections.sort(floor.getResources());
            }
        }
        catch (NullPointerException e) {
            // Ignored
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwBuilding pwBuilding = (PwBuilding) o;
        // Floors are compared with List.equals, which depends on order. The same floors in a
        // different order make two buildings unequal.
        return id == pwBuilding.id 
                && Float.compare(pwBuilding.latitude, latitude) == 0 
                && Float.compare(pwBuilding.longitude, longitude) == 0
                && !(floors != null 
                ? !floors.equals(pwBuilding.floors)
                        : pwBuilding.floors != null) 
                && !(name != null 
                ? !name.equals(pwBuilding.name) 
                        : pwBuilding.name != null) 
                && !(streetAddress != null ? !streetAddress.equals(pwBuilding.streetAddress) : pwBuilding.streetAddress != null);
    }

    @Override
    public int hashCode() {
        // The long id is folded into an int by xoring its high and low 32 bits. Each remaining
        // field is then added with the 31 multiplier, and a float of +0.0 contributes 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (floors != null ? floors.hashCode() : 0);
        result = 31 * result + (latitude != +0.0f ? Float.floatToIntBits(latitude) : 0);
        result = 31 * result + (longitude != +0.0f ? Float.floatToIntBits(longitude) : 0);
        result = 31 * result + (streetAddress != null ? streetAddress.hashCode() : 0);
        return result;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Map{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", floors=").append(floors);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", streetAddress='").append(streetAddress).append('\'');
        // Appends Object's default class-name-and-hash text after the field list.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }

    public static final Creator<PwBuilding> CREATOR = new Creator<PwBuilding>() {
        @Override
        public PwBuilding createFromParcel(Parcel source) {
            return new PwBuilding(source);
        }

        @Override
        public PwBuilding[] newArray(int size) {
            return new PwBuilding[size];
        }

    };

}
