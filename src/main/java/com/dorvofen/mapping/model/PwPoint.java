/*
 * Describes a point on a floor map, such as a place of interest, an exit or a portal. It extends
 * Entity with descriptive text, zoom limits, flags, a level, metadata and icon settings. The
 * fields travel through a Parcel in one fixed order that both the constructor and writeToParcel
 * follow, after Entity's own part. Icon URLs are built from poiType plus a size suffix chosen by
 * screen density. getIconUrl computes the URL on first use from the session's density and stores
 * it in iconUrl. compareTo orders points by level.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.mapping.Config;

import java.util.TreeMap;

public class PwPoint extends Entity implements Parcelable, Comparable<PwPoint>{
	
    private long id;
    private String description;
    private String name;
    private float zoomLevel;
    private float maxZoomLevel;
    private int poiType;
    private String category;
    private boolean isActive;
    private String imageUrl;
    private boolean isExit;
    private boolean isAccessible;
    private String portalId;
    private int level;
    private String annotation;
    private String iconUrl;
    /**
     * A TreeMap keeps keys sorted, so iteration and toString list metadata in key order.
     */
    private TreeMap<String, String> metaData;
    private String customIconImageUrl;

    /**
     * Defaults to 1 for new instances; parceled points take the stored value instead.
     */
    private float iconScale = 1;

    /**
     * Private, so code outside this class creates points through the package-private parcel
     * constructor or CREATOR.
     */
    private PwPoint() {
    }

    PwPoint(Parcel source) {
        // Entity's fields come first, then this class's fields in exactly writeToParcel's order.
        // Adding a field means adding it at the same position in both methods.
        super(source);
        this.id = source.readLong();
        this.description = ParcelUtils.readString(source);
        this.name = ParcelUtils.readString(source);
        this.zoomLevel = source.readFloat();
        this.maxZoomLevel = source.readFloat();
        this.poiType = source.readInt();
        this.category = ParcelUtils.readString(source);
        // Booleans travel as one byte: any non-zero value reads as true.
        this.isActive = (source.readByte() != 0);
        this.imageUrl = ParcelUtils.readString(source);
        this.isExit = (source.readByte() != 0);
        this.isAccessible = (source.readByte() != 0);
        this.portalId = ParcelUtils.readString(source);
        this.level = source.readInt();
        this.annotation = ParcelUtils.readString(source);
        this.iconUrl = ParcelUtils.readString(source);
        this.customIconImageUrl = ParcelUtils.readString(source);
        // Always creates the map, so metaData is non-null after unparceling even when no entries
        // were written.
        this.metaData = new TreeMap<String, String>();
        ParcelUtils.readMap(source, metaData);
        this.iconScale = source.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Entity part first, matching the read order in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        ParcelUtils.writeString(dest, this.description);
        ParcelUtils.writeString(dest, this.name);
        dest.writeFloat(this.zoomLevel);
        dest.writeFloat(this.maxZoomLevel);
        dest.writeInt(this.poiType);
        ParcelUtils.writeString(dest, this.category);
        dest.writeByte((byte) (this.isActive ? 1 : 0));
        ParcelUtils.writeString(dest, this.imageUrl);
        dest.writeByte((byte) (this.isExit ? 1 : 0));
        dest.writeByte((byte) (this.isAccessible ? 1 : 0));
        ParcelUtils.writeString(dest, this.portalId);
        dest.writeInt(this.level);
        ParcelUtils.writeString(dest, this.annotation);
        ParcelUtils.writeString(dest, this.iconUrl);
        ParcelUtils.writeString(dest, this.customIconImageUrl);
        ParcelUtils.writeMap(dest, this.metaData);
        dest.writeFloat(this.iconScale);
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @return the max zoom level
     */
    public float getMaxZoomLevel() {
        return this.maxZoomLevel;
    }

    public int getPoiType() {
        return poiType;
    }

    public String getCategory() {
        return category;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isExit() {
        return isExit;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public boolean isPOI() {
        // A poiType of 0 or below means no icon; each icon URL getter then returns null.
        return this.poiType > 0;
    }

    public String getPortalId() {
        return portalId;
    }

    public int getLevel() {
        return level;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getIconUrl() {
        // Fills iconUrl from the current session's screen density and keeps it. When isPOI is
        // false the result is null, so the lookup runs again on every call.
        if(iconUrl == null) {
            String screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();
            iconUrl = getPointUrl(this, screenDensity);
        }
        return iconUrl;
    }

    public String getCustomIconImageUrl() {
        return customIconImageUrl;
    }

    /**
     * Get a URL for a point icon given a point and a screen density.
     *
     * @param poi           the point
     * @param screenDensity the screen density you want to display the icon on
     * @return the URL string
     */
    public static String getPointUrl(PwPoint poi, String screenDensity) {
        assert poi != null;
        assert screenDensity != null;

        String url;
        // Density names are matched exactly. "xhdpi" gives the higher-res image, while any other
        // name, such as "xxhdpi", falls to the highest-res image.
        if("ldpi".equals(screenDensity)) {
            url = poi.getLowResIconImage();
        } else if("mdpi".equals(screenDensity)) {
            url =  poi.getNormalResIconImage();
        } else if("hdpi".equals(screenDensity)) {
            url =  poi.getHighResIconImage();
        } else if("xhdpi".equals(screenDensity)){
            url = poi.getHigherResIconImage();
        } else {
            url = poi.getHighestResIconImage();
        }

        return url;
    }

    public boolean isTransitPoint() {
        // True for exits and for any point with a non-empty portalId.
        return this.isExit || this.isPortal();
    }

    public boolean isPortal() {
        // An empty portalId counts the same as null: not a portal.
        return this.portalId != null && !this.portalId.isEmpty();
    }

    public String getLowResIconImage() {
        // For poiType 12 this gives Config.BASE_ICON_URL + "12_low.png"; the other four getters
        // differ only in the suffix.
        return !isPOI() ? null : Config.BASE_ICON_URL + Integer.toString(poiType) + "_low.png" ;
    }

    public String getNormalResIconImage() {
        return !isPOI() ? null : Config.BASE_ICON_URL + Integer.toString(poiType) + "_normal.png";
    }

    public String getHighResIconImage() {
        return !isPOI() ? null : Config.BASE_ICON_URL + Integer.toString(poiType) + "_high.png";
    }

    public String getHigherResIconImage() {
        return !isPOI() ? null : Config.BASE_ICON_URL + Integer.toString(poiType) + "_higher.png";
    }

    public String getHighestResIconImage() {
        return !isPOI() ? null : Config.BASE_ICON_URL + Integer.toString(poiType) + "_highest.png";
    }

    public TreeMap<String, String> getMetaData() {
        return metaData;
    }

    public String getMetaData(String key) {
        // Null-safe: returns null when no map exists or the key is absent.
        return metaData == null ? null : metaData.get(key);
    }

    public float getIconScale() {
        return iconScale;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    public void setCustomIconImageUrl(String customIconImageUrl) {
        // Clears the Entity bitmap whenever the custom icon URL is replaced, before storing the
        // new URL.
        this.setBitmap(null);
        this.customIconImageUrl = customIconImageUrl;
    }

    public static final Parcelable.Creator<PwPoint> CREATOR = new Creator<PwPoint>() {
        @Override
        public PwPoint createFromParcel(Parcel source) {
            return new PwPoint(source);
        }

        @Override
        public PwPoint[] newArray(int size) {
            return new PwPoint[size];
        }
    };

    /**
     * Enables comparison by level
     *
     * @param another
     * @return -1 if less, 0 if equal, 1 if greater.
     */
    @Override
    public int compareTo(PwPoint another) {
        // Compares level only. A null argument throws NullPointerException from
        // another.getLevel().
        return this.level > another.getLevel() ? 1 : this.level < another.getLevel() ? -1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PwPoint pwPoint = (PwPoint) o;

        // customIconImageUrl is not compared. iconUrl is compared, and getIconUrl may fill it in
        // later, so equality can change after that call.
        return id == pwPoint.id
                && isAccessible == pwPoint.isAccessible
                && isActive == pwPoint.isActive
                && isExit == pwPoint.isExit && level == pwPoint.level
                && Float.compare(pwPoint.maxZoomLevel, maxZoomLevel) == 0
                && poiType == pwPoint.poiType
                && Float.compare(pwPoint.iconScale, iconScale) == 0
                && Float.compare(pwPoint.zoomLevel, zoomLevel) == 0
                && !(annotation != null ? !annotation.equals(pwPoint.annotation) : pwPoint.annotation != null)
                && !(category != null ? !category.equals(pwPoint.category) : pwPoint.category != null)
                && !(description != null ? !description.equals(pwPoint.description) : pwPoint.description != null)
                && !(iconUrl != null ? !iconUrl.equals(pwPoint.iconUrl) : pwPoint.iconUrl != null)
                && !(imageUrl != null ? !imageUrl.equals(pwPoint.imageUrl) : pwPoint.imageUrl != null)
                && !(metaData != null ? !metaData.equals(pwPoint.metaData) : pwPoint.metaData != null)
                && !(name != null ? !name.equals(pwPoint.name) : pwPoint.name != null)
                && !(portalId != null ? !portalId.equals(pwPoint.portalId) : pwPoint.portalId != null);

    }

    @Override
    public int hashCode() {
        // Starts from Entity's hash and mixes in the same fields equals compares, each step
        // multiplied by 31.
        int result = super.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (zoomLevel != +0.0f ? Float.floatToIntBits(zoomLevel) : 0);
        result = 31 * result + (maxZoomLevel != +0.0f ? Float.floatToIntBits(maxZoomLevel) : 0);
        result = 31 * result + poiType;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (isActive ? 1 : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (isExit ? 1 : 0);
        result = 31 * result + (isAccessible ? 1 : 0);
        result = 31 * result + (portalId != null ? portalId.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + (annotation != null ? annotation.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + (metaData != null ? metaData.hashCode() : 0);
        result = 31 * result + (iconScale != +0.0f ? Float.floatToIntBits(iconScale) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwPoint{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", zoomLevel=" + zoomLevel +
                ", maxZoomLevel=" + maxZoomLevel +
                ", poiType=" + poiType +
                ", category='" + category + '\'' +
                ", isActive=" + isActive +
                ", imageUrl='" + imageUrl + '\'' +
                ", isExit=" + isExit +
                ", isAccessible=" + isAccessible +
                ", portalId='" + portalId + '\'' +
                ", level=" + level +
                ", annotation='" + annotation + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", metaData=" + metaData +
                ", iconScale=" + iconScale +
                "} " + super.toString();
    }
}
