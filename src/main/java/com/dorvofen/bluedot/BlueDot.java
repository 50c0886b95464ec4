package com.dorvofen.bluedot;

import android.graphics.PointF;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.mapping.model.Entity;

import java.util.Date;

/**
 * This represents the location of the device inside a building, with its building, floor level
 * and map coordinates.
 */
public class BlueDot extends Entity implements Parcelable {
    /**
     * Age threshold for isOld, in milliseconds (60 * 1000 = 60000).
     */
    public static final int ONE_MINUTE = 60 * 1000;
    private long buildingId;
    private int level;
    private String macAddress;
    private Date updatedAt;

    private BlueDot() {}

    /**
     * Only the timestamp is set here. Building id and level start at 0 and the MAC address at null
     * until their setters run.
     */
    public BlueDot(long lastUpdated) {
        this();
        updatedAt = new Date(lastUpdated);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: Entity fields first, then
     * building id, level, MAC address and the time in milliseconds. Changing one side without the
     * other misreads every later field.
     */
    public BlueDot(Parcel in) {
        super(in);
        buildingId = in.readLong();
        level = in.readInt();
        macAddress = ParcelUtils.readString(in);
        long time = in.readLong();
        updatedAt = new Date(time);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(buildingId);
        dest.writeInt(level);
        ParcelUtils.writeString(dest, macAddress);
        // updatedAt must be non-null here; both public constructors set it.
        dest.writeLong(updatedAt.getTime());
    }

    /**
     * Get the building identifier.
     *
     * @return The building identifier.
     */
    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Set the building identifier.
     *
     * @param buildingId The building identifier.
     */
    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Floor level for the blue dot location.
     *
     * @return The floor level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the floor level for the blue dot location.
     *
     * @param level Floor level.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The MAC address for the blue dot location. This is the MAC address for the device.
     *
     * @return The MAC address.
     */
    public String getMACAddress() {
        return macAddress;
    }

    /**
     * Sets the MAC address.
     *
     * @param macAddress The MAC address.
     */
    public void setMACAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Get the last time this value was updated.
     *
     * @return Date last updated.
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * True when more than 60000 ms separate the device clock from updatedAt, so exactly one minute
     * still counts as fresh. When updatedAt comes from a location fix, this measures the age of
     * that fix.
     */
    public boolean isOld() {
        Date now = new Date();
        return now.getTime() - updatedAt.getTime() > ONE_MINUTE;
    }

    /**
     * If all of the fields are equal then the objects are considered equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The timestamp takes part in equality, so two dots at the same place with different
        // update times are not equal. hashCode uses the same fields, which keeps the two
        // consistent.
        if (!super.equals(o)) return false;

        BlueDot blueDot = (BlueDot) o;

        if (buildingId != blueDot.buildingId) return false;
        if (level != blueDot.level) return false;
        if (macAddress != null ? !macAddress.equals(blueDot.macAddress) : blueDot.macAddress != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(blueDot.updatedAt) : blueDot.updatedAt != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does.
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + level;
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BlueDot{" +
                "buildingId=" + buildingId +
                ", level=" + level +
                ", macAddress='" + macAddress + '\'' +
                ", updatedAt=" + updatedAt + "}" +
                " " + super.toString();
    }

    /**
     * Converts the GPS fix into map coordinates for the given level and stores them through
     * Entity's setCoordinates.
     */
    public void setCoordinates(Location location, int level) {
        PointF point = mseCoordinateForGPSLocation(location, level);
        setCoordinates(point.x, point.y);
    }

    /**
     * Levels 0, 1 and 2 share one GPS reference and differ only in the map point used: 0 lower, 1
     * entry, 2 upper.
     */
    public static PointF mseCoordinateForGPSLocation(Location location, int level) {
        Location georgiaTechUpperEntranceLocation = new Location("gps");
        georgiaTechUpperEntranceLocation.setLatitude(33.773681640625);
        georgiaTechUpperEntranceLocation.setLongitude(-84.32725524902344);

        PointF georgiaTechUpperMSELocation = new PointF(52.4f, 111.1f);
        PointF georgiaTechEntryLevelMSELocation = new PointF(47.1f, 99.9f);
        PointF georgiaTechLowerMSELocation = new PointF(47.7f, 98.0f);

        Location referenceLocation = new Location("gps");
        PointF referenceMSELocation = new PointF(0.0f, 0.0f);

        switch (level) {
            case 0:
                referenceLocation = georgiaTechUpperEntranceLocation;
                referenceMSELocation = georgiaTechLowerMSELocation;
                break;
            case 1:
                referenceLocation = georgiaTechUpperEntranceLocation;
                referenceMSELocation = georgiaTechEntryLevelMSELocation;
                break;
            case 2:
                referenceLocation = georgiaTechUpperEntranceLocation;
                referenceMSELocation = georgiaTechUpperMSELocation;
                break;
            default:
                break;
        }

        // Each axis scales on its own: latitude feeds x and longitude feeds y, in map units per
        // degree, so the reference location maps to its reference point. For level 1, scalex is
        // 47.1 / 33.7737 ≈ 1.395, so a latitude of 33.77 gives x ≈ 47.1. scaley is 99.9 /
        // -84.327 ≈ -1.185, so a longitude of -84.33 gives y ≈ 99.9.
        double scalex = referenceMSELocation.x / referenceLocation.getLatitude();
        double scaley = referenceMSELocation.y / referenceLocation.getLongitude();

        return new PointF((float)(location.getLatitude() * scalex),
                (float)(location.getLongitude() * scaley));
    }

    public static final Parcelable.Creator<BlueDot> CREATOR = new Parcelable.Creator<BlueDot>() {
        @Override
        public BlueDot createFromParcel(Parcel source) {
            return new BlueDot(source);
        }

        @Override
        public BlueDot[] newArray(int size) {
            return new BlueDot[size];
        }
    };
}
