/*
 * Holds one building as passed around the app: location, name, featured items, image URLs, colors,
 * default map level, and the user's favorite flag and last-access time, on top of the PwBaseItem
 * fields. Instances move between Android components by Parcel, and the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, base fields first. The distance
 * field starts at -1 and is filled by setDistance from a device Location, then used by the
 * distance comparator, while compareTo orders by last access. getAdBuilding makes a special ad
 * entry that can be mixed into a building list.
 */
package com.dorvofen.lbs.library.model.cme;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PwBuilding extends PwBaseItem implements Comparable<PwBuilding> {

    /**
     * Value of lastAccessed for a building never opened. As the smallest non-negative value, it
     * sorts after any building with a larger lastAccessed in compareTo.
     */
    public static final long NOT_ACCESSED = 0;

    /**
     * venueGuid given to the entry built by getAdBuilding. Comparing venueGuid against it picks
     * out that entry.
     */
    public static final String AD_GUID = "THIS_IS_AN_AD";

    private int buildingId;
    private float buildingLatitude;
    private float buildingLongitude;

    private String buildingName;
    private ArrayList<PwFeaturedItem> pwFeaturedItems;
    /**
     * The no-arg constructor sets this to -1 until setDistance runs. An unset building therefore
     * rounds to -1 and sorts ahead of any building whose distance rounds to 0 or more in
     * DESCENDING_DISTANCE_COMPARATOR.
     */
    private float distance;

    private String cellImageUrlRegular;
    private String cellImageUrlRetina;
    private String splashLogoImageRegular;
    private String splashLogoImageRetina;
    private int defaultMapLevel;
    private String logoUrl;

    private String splashBackgroundColor;
    private String mapBackgroundColor;
    private String venueGuid;

    private boolean isFavorite = false;
    /**
     * Used only by compareTo for ordering, and written to and read from the parcel as a long.
     */
    private long lastAccessed = NOT_ACCESSED;

    /**
     * Android uses this to rebuild a PwBuilding from a Parcel through the Parcel constructor, and
     * to size arrays for parcelled lists.
     */
    public static final Parcelable.Creator<PwBuilding> CREATOR = new Parcelable.Creator<PwBuilding>() {
        public PwBuilding createFromParcel(Parcel source) {
            return new PwBuilding(source);
        }

        public PwBuilding[] newArray(int size) {
            return new PwBuilding[size];
        }
    };

    /**
     * Orders buildings by distance rounded to a whole number, smaller first. For example, 2.4 and
     * 2.49 both round to 2 and compare equal, while 2.5 rounds to 3 and comes after them.
     */
    public static final Comparator<PwBuilding> DESCENDING_DISTANCE_COMPARATOR = new Comparator<PwBuilding>() {
        public int compare(PwBuilding lhs, PwBuilding rhs) {
            final int lhsDistance = Math.round(lhs.getDistance());
            final int rhsDistance = Math.round(rhs.getDistance());
            return Integer.compare(lhsDistance, rhsDistance);
        }
    };

    /**
     * Builds an otherwise empty entry whose venueGuid is AD_GUID. Its distance of Float.MAX_VALUE
     * rounds to Integer.MAX_VALUE in the distance comparator, so a distance sort places it at or
     * after every other building.
     */
    public static final PwBuilding getAdBuilding() {
        final PwBuilding pwBuilding = new PwBuilding();
        pwBuilding.setVenueGuid(AD_GUID);
        pwBuilding.setDistance(Float.MAX_VALUE);
        return pwBuilding;
    }

    /**
     * pwFeaturedItems starts as an empty list so that writeToParcel can call toArray on it.
     */
    public PwBuilding() {
        distance = -1f;
        isFavorite = false;
        lastAccessed = NOT_ACCESSED;
        pwFeaturedItems = new ArrayList<PwFeaturedItem>();
    }

    /**
     * Reads fields in the order writeToParcel writes them. Changing one method without the other
     * shifts every later field.
     */
    public PwBuilding(Parcel in) {
        super(in);
        buildingId = in.readInt();
        buildingLatitude = in.readFloat();
        buildingLongitude = in.readFloat();
        buildingName = ParcelUtils.readString(in);
        // When the parcel holds no array, pwFeaturedItems stays null, because this constructor
        // does not run the no-arg constructor's setup.
        final Parcelable[] parcelables = in.readParcelableArray(PwFeaturedItem.class.getClassLoader());
        if (parcelables != null) {
            // readParcelableArray returns Parcelable[], so the entries are copied into a
            // PwFeaturedItem[] first. Arrays.asList gives a fixed-size view, so it is wrapped in a
            // new ArrayList to allow adding and removing items.
            PwFeaturedItem[] convertedParcelables = Arrays.copyOf(parcelables, parcelables.length, PwFeaturedItem[].class);
            pwFeaturedItems = new ArrayList<PwFeaturedItem>(Arrays.asList(convertedParcelables));
        }
        distance = in.readFloat();
        cellImageUrlRegular = ParcelUtils.readString(in);
        cellImageUrlRetina = ParcelUtils.readString(in);
        splashLogoImageRegular = ParcelUtils.readString(in);
        splashLogoImageRetina = ParcelUtils.readString(in);
        defaultMapLevel = in.readInt();
        logoUrl = ParcelUtils.readString(in);
        splashBackgroundColor = ParcelUtils.readString(in);
        mapBackgroundColor = ParcelUtils.readString(in);
        venueGuid = ParcelUtils.readString(in);
        // Only a byte of exactly 1 counts as favorite, and writeToParcel writes 1 or 0.
        final byte fav = in.readByte();
        isFavorite = (fav == 1);
        lastAccessed = in.readLong();
    }

    public int getBuildingId() {
        return buildingId;
    }

    public float getBuildingLatitude() {
        return buildingLatitude;
    }

    public float getBuildingLongitude() {
        return buildingLongitude;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public ArrayList<PwFeaturedItem> getPwFeaturedItems() {
        return pwFeaturedItems;
    }

    public void setPwFeaturedItems(ArrayList<PwFeaturedItem> pwFeaturedItems) {
        this.pwFeaturedItems = pwFeaturedItems;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Places a Location at the building's stored coordinates and stores the result of
     * Utils.distanceToInMeters from myLocation to it. This replaces any earlier distance,
     * including the -1 default.
     */
    public void setDistance(Location myLocation) {

        Location thisLoc = new Location("");
        thisLoc.setLongitude(buildingLongitude);
        thisLoc.setLatitude(buildingLatitude);

        distance = Utils.distanceToInMeters(myLocation, thisLoc);
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public String getCellImageUrlRegular() {
        return cellImageUrlRegular;
    }

    public void setCellImageUrlRegular(String cellImageUrlRegular) {
        this.cellImageUrlRegular = cellImageUrlRegular;
    }

    public String getCellImageUrlRetina() {
        return cellImageUrlRetina;
    }

    public void setCellImageUrlRetina(String cellImageUrlRetina) {
        this.cellImageUrlRetina = cellImageUrlRetina;
    }

    /**
     * Picks the image by Android density bucket. ldpi, mdpi and hdpi get the regular URL, while
     * xhdpi and any other string, such as xxhdpi, get the retina URL. The assert is checked only
     * when Java assertions are enabled. Otherwise a null density falls through to the retina URL,
     * since equals on a literal returns false for null.
     */
    public String getCellImageUrl(String screenDensity) {

        assert screenDensity != null;

        return ("ldpi".equals(screenDensity)) ? getCellImageUrlRegular() :
                ("mdpi".equals(screenDensity)) ? getCellImageUrlRegular() :
                        ("hdpi".equals(screenDensity)) ? getCellImageUrlRegular() :
                                ("xhdpi".equals(screenDensity)) ? getCellImageUrlRetina() :
                                        getCellImageUrlRetina();
    }

    public String getSplashLogoImageRegular() {
        return splashLogoImageRegular;
    }

    public void setSplashLogoImageRegular(String splashLogoImageRegular) {
        this.splashLogoImageRegular = splashLogoImageRegular;
    }

    public String getSplashLogoImageRetina() {
        return splashLogoImageRetina;
    }

    public void setSplashLogoImageRetina(String splashLogoImageRetina) {
        this.splashLogoImageRetina = splashLogoImageRetina;
    }

    /**
     * Applies the same density rule as getCellImageUrl to the splash logo. For example, hdpi
     * returns splashLogoImageRegular and xxxhdpi returns splashLogoImageRetina.
     */
    public String getSplashImageUrl(String screenDensity) {

        assert screenDensity != null;

        return ("ldpi".equals(screenDensity)) ? getSplashLogoImageRegular() :
                ("mdpi".equals(screenDensity)) ? getSplashLogoImageRegular() :
                        ("hdpi".equals(screenDensity)) ? getSplashLogoImageRegular() :
                                ("xhdpi".equals(screenDensity)) ? getSplashLogoImageRetina() :
                                        getSplashLogoImageRetina();
    }

    public int getDefaultMapLevel() {
        return defaultMapLevel;
    }

    public void setDefaultMapLevel(int defaultMapLevel) {
        this.defaultMapLevel = defaultMapLevel;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMapBackgroundColor() {
        return mapBackgroundColor;
    }

    public void setMapBackgroundColor(String mapBackgroundColor) {
        this.mapBackgroundColor = mapBackgroundColor;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public void setSplashBackgroundColor(String splashBackgroundColor) {
        this.splashBackgroundColor = splashBackgroundColor;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    public void setVenueGuid(String venueGuid) {
        this.venueGuid = venueGuid;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    /**
     * Compares the base item first, then every field here, including distance, favorite flag and
     * last-access time. Calling setDistance, setFavorite or setLastAccessed therefore changes both
     * equality and the hash, which matters for buildings kept in hash-based collections.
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

        PwBuilding building = (PwBuilding) o;

        if (buildingId != building.buildingId) {
            return false;
        }

        if (Float.compare(building.buildingLatitude, buildingLatitude) != 0) {
            return false;
        }

        if (Float.compare(building.buildingLongitude, buildingLongitude) != 0) {
            return false;
        }

        if (defaultMapLevel != building.defaultMapLevel) {
            return false;
        }

        // Uses == on floats rather than Float.compare, so 0.0 matches -0.0 and a NaN distance
        // never matches.
        if (distance != building.distance) {
            return false;
        }

        if (isFavorite != building.isFavorite) {
            return false;
        }

        if (lastAccessed != building.lastAccessed) {
            return false;
        }

        if (buildingName != null ? !buildingName.equals(building.buildingName) : building.buildingName != null) {
            return false;
        }

        if (cellImageUrlRegular != null ? !cellImageUrlRegular.equals(building.cellImageUrlRegular) : building.cellImageUrlRegular != null) {
            return false;
        }

        if (cellImageUrlRetina != null ? !cellImageUrlRetina.equals(building.cellImageUrlRetina) : building.cellImageUrlRetina != null) {
            return false;
        }

        if (logoUrl != null ? !logoUrl.equals(building.logoUrl) : building.logoUrl != null) {
            return false;
        }

        if (mapBackgroundColor != null ? !mapBackgroundColor.equals(building.mapBackgroundColor) : building.mapBackgroundColor != null) {
            return false;
        }

        // ArrayList.equals compares the featured items in order using their own equals.
        if (pwFeaturedItems != null ? !pwFeaturedItems.equals(building.pwFeaturedItems) : building.pwFeaturedItems != null) {
            return false;
        }

        if (splashBackgroundColor != null ? !splashBackgroundColor.equals(building.splashBackgroundColor) : building.splashBackgroundColor != null) {
            return false;
        }

        if (splashLogoImageRegular != null ? !splashLogoImageRegular.equals(building.splashLogoImageRegular) : building.splashLogoImageRegular != null) {
            return false;
        }

        if (splashLogoImageRetina != null ? !splashLogoImageRetina.equals(building.splashLogoImageRetina) : building.splashLogoImageRetina != null) {
            return false;
        }

        if (venueGuid != null ? !venueGuid.equals(building.venueGuid) : building.venueGuid != null) {
            return false;
        }

        return true;
    }

    /**
     * Mixes the same fields as equals, using the usual multiply-by-31 pattern. For the floats,
     * both +0.0f and -0.0f compare equal to +0.0f and contribute 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + buildingId;
        result = 31 * result + (buildingLatitude != +0.0f ? Float.floatToIntBits(buildingLatitude) : 0);
        result = 31 * result + (buildingLongitude != +0.0f ? Float.floatToIntBits(buildingLongitude) : 0);
        result = 31 * result + (buildingName != null ? buildingName.hashCode() : 0);
        result = 31 * result + (pwFeaturedItems != null ? pwFeaturedItems.hashCode() : 0);
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        result = 31 * result + (cellImageUrlRegular != null ? cellImageUrlRegular.hashCode() : 0);
        result = 31 * result + (cellImageUrlRetina != null ? cellImageUrlRetina.hashCode() : 0);
        result = 31 * result + (splashLogoImageRegular != null ? splashLogoImageRegular.hashCode() : 0);
        result = 31 * result + (splashLogoImageRetina != null ? splashLogoImageRetina.hashCode() : 0);
        result = 31 * result + defaultMapLevel;
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (splashBackgroundColor != null ? splashBackgroundColor.hashCode() : 0);
        result = 31 * result + (mapBackgroundColor != null ? mapBackgroundColor.hashCode() : 0);
        result = 31 * result + (venueGuid != null ? venueGuid.hashCode() : 0);
        result = 31 * result + (isFavorite ? 1 : 0);
        // Folds the 64-bit lastAccessed into 32 bits by XOR of its high and low halves, the same
        // as Long.hashCode.
        result = 31 * result + (int) (lastAccessed ^ (lastAccessed >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Lists this class's fields, then appends the base item's string.
        return "PwBuilding{" +
                "buildingId=" + buildingId +
                ", buildingLatitude=" + buildingLatitude +
                ", buildingLongitude=" + buildingLongitude +
                ", buildingName='" + buildingName + '\'' +
                ", pwFeaturedItems=" + pwFeaturedItems +
                ", distance=" + distance +
                ", cellImageUrlRegular='" + cellImageUrlRegular + '\'' +
                ", cellImageUrlRetina='" + cellImageUrlRetina + '\'' +
                ", splashLogoImageRegular='" + splashLogoImageRegular + '\'' +
                ", splashLogoImageRetina='" + splashLogoImageRetina + '\'' +
                ", defaultMapLevel=" + defaultMapLevel +
                ", logoUrl='" + logoUrl + '\'' +
                ", splashBackgroundColor='" + splashBackgroundColor + '\'' +
                ", mapBackgroundColor='" + mapBackgroundColor + '\'' +
                ", venueGuid='" + venueGuid + '\'' +
                ", isFavorite=" + isFavorite +
                ", lastAccessed=" + lastAccessed +
                "} " + super.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Base fields go first, matching the super(in) call in the Parcel constructor. Every later
     * write must keep the constructor's read order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(buildingId);
        dest.writeFloat(buildingLatitude);
        dest.writeFloat(buildingLongitude);
        ParcelUtils.writeString(dest, buildingName);
        // Needs pwFeaturedItems to be non-null. An empty list is written as a zero-length array.
        dest.writeParcelableArray(pwFeaturedItems.toArray(new PwFeaturedItem[pwFeaturedItems.size()]), flags);
        dest.writeFloat(distance);
        ParcelUtils.writeString(dest, cellImageUrlRegular);
        ParcelUtils.writeString(dest, cellImageUrlRetina);
        ParcelUtils.writeString(dest, splashLogoImageRegular);
        ParcelUtils.writeString(dest, splashLogoImageRetina);
        dest.writeInt(defaultMapLevel);
        ParcelUtils.writeString(dest, logoUrl);
        ParcelUtils.writeString(dest, splashBackgroundColor);
        ParcelUtils.writeString(dest, mapBackgroundColor);
        ParcelUtils.writeString(dest, venueGuid);
        // Stored as 1 or 0 because the Parcel constructor tests for exactly 1.
        dest.writeByte((byte)(isFavorite ? 1 : 0));
        dest.writeLong(lastAccessed);
    }

    /**
     * Orders by most recent access first, so the building with the larger lastAccessed returns -1
     * and sorts ahead. For example, with this at 100 and another at 50 the result is -1, and
     * swapped it is 1. A null argument returns 1, placing this after it.
     */
    public int compareTo(PwBuilding another) {
        if (another == null || lastAccessed < another.lastAccessed) {
            return 1;
        } else if (lastAccessed == another.lastAccessed) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns the second entry of the ancestor array from the base item, or null when getAncestors
     * gives null. A non-null array must hold at least two entries, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public String retrieveCampusId() {
        final String[] ancestors = getAncestors();
        return (ancestors != null) ? ancestors[1] : null;
    }
}
