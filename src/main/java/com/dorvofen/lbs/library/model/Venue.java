/*
 * Describes one venue: a numeric map id, its name, its menu items, a building record and the map
 * data. Venue passes these between Android components as a Parcelable. The PwBuilding used here is
 * the cme model type, not the mapping type that MapData holds. The parcel constructor must read
 * fields in the same order writeToParcel writes them: id, name, menu items, building, then map
 * data. Equality and hashing cover all five fields.
 */
package com.dorvofen.lbs.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;

import java.util.ArrayList;
import java.util.List;

public class Venue implements Parcelable {
    private long mapId;
    private String mapName;
    private List<PwMenuItem> pwMenuItems;
    private PwBuilding pwCmsBuilding;
    private MapData mapData;

    /**
     * Starts with an empty menu list and empty MapData so a new Venue has no null collections or
     * map data.
     */
    public Venue() {
        pwMenuItems = new ArrayList<>();
        mapData = new MapData();
    }

    public Venue(long mapId, String mapName) {
        this();
        this.mapId = mapId;
        this.mapName = mapName;
    }

    /**
     * The given list, building and map data replace the defaults as passed, so any of them may end
     * up null.
     */
    public Venue(long mapId, String mapName, List<PwMenuItem> pwMenuItems,
                 PwBuilding pwCmsBuilding, MapData mapData) {
        this(mapId, mapName);
        this.pwMenuItems = pwMenuItems;
        this.pwCmsBuilding = pwCmsBuilding;
        this.mapData = mapData;
    }

    Venue(Parcel source) {
        // Chaining through the two-argument constructor first creates the empty menu list, and
        // readTypedList then adds to it instead of creating its own.
        this(source.readLong(), ParcelUtils.readString(source));
        source.readTypedList(pwMenuItems, PwMenuItem.CREATOR);
        pwCmsBuilding = source.readParcelable(PwBuilding.class.getClassLoader());
        // Reading the map data comes last because writeToParcel writes it last.
        mapData = source.readParcelable(MapData.class.getClassLoader());
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public List<PwMenuItem> getPwMenuItems() {
        return pwMenuItems;
    }

    public PwBuilding getPwCmsBuilding() {
        return pwCmsBuilding;
    }

    public MapData getMapData() {
        return mapData;
    }

    public void setMapData(MapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            Venue venue = (Venue) o;
            // The map id is compared first because it is cheap and sets two venues apart most
            // quickly.
            if (mapId != venue.mapId) {
                equal = false;
            } else {
                equal = (mapData != null ? mapData.equals(venue.mapData) : venue.mapData == null) &&
                        (mapName != null ? mapName.equals(venue.mapName) : venue.mapName == null) &&
                        (pwMenuItems != null ? pwMenuItems.equals(venue.pwMenuItems) : venue.pwMenuItems == null) &&
                        (pwCmsBuilding != null ? pwCmsBuilding.equals(venue.pwCmsBuilding) :
                                venue.pwCmsBuilding == null);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, so ids that differ
        // only in the upper 32 bits still hash differently.
        int result = (int) (mapId ^ (mapId >>> 32));
        result = 31 * result + (mapName != null ? mapName.hashCode() : 0);
        result = 31 * result + (pwMenuItems != null ? pwMenuItems.hashCode() : 0);
        result = 31 * result + (pwCmsBuilding != null ? pwCmsBuilding.hashCode() : 0);
        result = 31 * result + (mapData != null ? mapData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Venue{" +
                "mapId=" + mapId +
                ", mapName='" + mapName + '\'' +
                ", pwMenuItems=" + pwMenuItems +
                ", pwCmsBuilding=" + pwCmsBuilding +
                ", mapData=" + mapData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mapId);
        ParcelUtils.writeString(dest, mapName);
        // Written as a typed list with no class names, which matches readTypedList with
        // PwMenuItem.CREATOR on the read side.
        dest.writeTypedList(pwMenuItems);
        dest.writeParcelable(pwCmsBuilding, flags);
        dest.writeParcelable(mapData, flags);
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
