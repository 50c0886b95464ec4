/*
 * Holds a building map and its list of points of interest, and moves them between Android
 * components as a Parcelable. Replacing the point list through the setter also rescales the custom
 * icons of those points, using the screen density that the shared core session reports. Parcel
 * writing and reading must keep the same order: first the building, then the points as an array.
 * Equality and hashing use both fields, and either field may be null.
 */
package com.dorvofen.lbs.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapData implements Parcelable {
    private PwBuilding map;
    private List<PwPoint> pointOfInterests;

    /**
     * Icon scale factors relative to xxhdpi, where xxhdpi is 1.0: mdpi is one third, hdpi is one
     * half and xhdpi is two thirds.
     */
    public static final float SCALE_TYPE_HDPI = .5F;
    public static final float SCALE_TYPE_MDPI = 0.33333334F;
    public static final float SCALE_TYPE_XHDPI = 0.6666667F;
    public static final float SCALE_TYPE_XXHDPI = 1.0F;

    public MapData() {
        pointOfInterests = new ArrayList<>();
    }

    /**
     * The list is stored as passed, so its points are not rescaled here; only the setter applies
     * the icon scale.
     */
    public MapData(PwBuilding map, List<PwPoint> pointOfInterests) {
        this();
        this.map = map;
        this.pointOfInterests = pointOfInterests;
    }

    /**
     * This constructor does not chain to the no-arg constructor, so when the parcel holds no array
     * the point list stays null.
     */
    MapData(Parcel source) {
        map = source.readParcelable(PwBuilding.class.getClassLoader());

        Parcelable[] arr = source.readParcelableArray(PwPoint.class.getClassLoader());
        if (arr != null) {
            // Convert generic parcelable array to PwPoint[].
            PwPoint[] convertedArr = Arrays.copyOf(arr, arr.length, PwPoint[].class);
            // Wrapping in a new ArrayList gives a list that can grow; Arrays.asList alone has a
            // fixed size.
            pointOfInterests = new ArrayList<>(Arrays.asList(convertedArr));
        }
    }

    public PwBuilding getMap() {
        return map;
    }

    public void setMap(PwBuilding map) {
        this.map = map;
    }

    public List<PwPoint> getPointOfInterests() {
        return pointOfInterests;
    }

    /**
     * The points in the given list are changed in place before the list is stored.
     */
    public void setPointOfInterests(List<PwPoint> pointOfInterests) {
        float scale = getPoiIconScaleType();
        for (PwPoint point : pointOfInterests) {
            String customIconUrl = point.getCustomIconImageUrl();
            // Only points with a non-blank custom icon URL get a scale; a URL of only spaces
            // counts as blank.
            if (customIconUrl != null &&
                    !customIconUrl.trim().isEmpty()) {
                point.setIconScale(scale);
            }
        }
        this.pointOfInterests = pointOfInterests;
    }

    /**
     * Matches the session's density string exactly and is case-sensitive, so "hdpi" gives 0.5,
     * while "HDPI" or "ldpi" fall through to the default of 1.0.
     */
    private static float getPoiIconScaleType() {
        float scale = SCALE_TYPE_XXHDPI;

        String screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData()
                .getScreenDensity();

        if (screenDensity.equals("xxhdpi")) {
            scale = SCALE_TYPE_XXHDPI;
        } else if (screenDensity.equals("xhdpi")) {
            scale = SCALE_TYPE_XHDPI;
        } else if (screenDensity.equals("hdpi")) {
            scale = SCALE_TYPE_HDPI;
        } else if (screenDensity.equals("mdpi")) {
            scale = SCALE_TYPE_MDPI;
        }

        return scale;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            MapData mapData = (MapData) o;
            equal = (map != null ? map.equals(mapData.map) : mapData.map == null) &&
                    (pointOfInterests != null ? pointOfInterests.equals(mapData.pointOfInterests)
                            : mapData.pointOfInterests == null);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result = map != null ? map.hashCode() : 0;
        result = 31 * result +
                (pointOfInterests != null ? pointOfInterests.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MapData{" +
                "map=" + map +
                ", pointOfInterests=" + pointOfInterests +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(map, flags);
        // The list is written as a typed array so the parcel constructor can read it back with
        // readParcelableArray.
        dest.writeParcelableArray(pointOfInterests.toArray(new PwPoint[pointOfInterests.size()]), flags);
    }

    public static final Creator<MapData> CREATOR = new Creator<MapData>() {
        @Override
        public MapData createFromParcel(Parcel source) {
            return new MapData(source);
        }

        @Override
        public MapData[] newArray(int size) {
            return new MapData[size];
        }
    };
}
