package com.dorvofen.lbs.venue.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.model.cme.PwBaseItem;

/**
 * Represents an item appearing on the carousel
 */
public class PwCarouselItem extends PwBaseItem implements Parcelable {
    /**
     * Placeholder item
     */
    public static final PwCarouselItem PLACEHOLDER_ITEM = new PwCarouselItem();
    /**
     * Placeholder Url
     */
    public static final String PLACEHOLDER_URL = "PLACEHOLDER_URL";

    /**
     * Gson in CarouselAsyncTask fills these fields by their names, so renaming a field changes
     * which JSON key it is read from.
     */
    private String carouselImage_Regular;

    private String carouselImage_Retina;

    private String venueAdvertisement;

    private String name;

    private boolean active;

    private String venueGuid;

    private String buildingContentId;

    private String adWebUrl;

    /**
     * Only PLACEHOLDER_ITEM uses this constructor. Both image URLs hold PLACEHOLDER_URL, every
     * other string stays null and active stays false.
     */
    private PwCarouselItem() {
        super();
        carouselImage_Regular = PLACEHOLDER_URL;
        carouselImage_Retina = PLACEHOLDER_URL;
    }

    /**
     * The read order must match writeToParcel exactly: base fields first, then the six strings,
     * then the active byte, then adWebUrl. This follows write order, not declaration order, so a
     * new field must go in the same position in both methods.
     */
    public PwCarouselItem(Parcel source) {
        super(source);
        carouselImage_Regular = ParcelUtils.readString(source);
        carouselImage_Retina = ParcelUtils.readString(source);
        venueAdvertisement = ParcelUtils.readString(source);
        name = ParcelUtils.readString(source);
        venueGuid = ParcelUtils.readString(source);
        buildingContentId = ParcelUtils.readString(source);
        // Any byte other than 1 reads as false.
        active = source.readByte() == 1;
        adWebUrl = ParcelUtils.readString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first because the Parcel constructor reads them first.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeString(dest, carouselImage_Regular);
        ParcelUtils.writeString(dest, carouselImage_Retina);
        ParcelUtils.writeString(dest, venueAdvertisement);
        ParcelUtils.writeString(dest, name);
        ParcelUtils.writeString(dest, venueGuid);
        ParcelUtils.writeString(dest, buildingContentId);
        // active travels as one byte, 1 or 0, between buildingContentId and adWebUrl.
        dest.writeByte((byte) (active ? 1 : 0));
        ParcelUtils.writeString(dest, adWebUrl);
    }

    /**
     * Gets the regular dpi url for this carousel item
     *
     * @return the regular dpi url for this carousel item
     */
    public String getCarouselImage_Regular() {
        return carouselImage_Regular;
    }

    /**
     * Sets the regular dpi url for this carousel item
     *
     * @param carouselImage_Regular The regular dpi url for this carousel item
     */
    public void setCarouselImage_Regular(String carouselImage_Regular) {
        this.carouselImage_Regular = carouselImage_Regular;
    }

    /**
     * Gets the retina dpi url for this carousel item
     *
     * @return the retina dpi url for this carousel item
     */
    public String getCarouselImage_Retina() {
        return carouselImage_Retina;
    }

    /**
     * Sets the retina dpi url for this carousel item
     *
     * @param carouselImage_Retina The retina dpi url for this carousel item
     */
    public void setCarouselImage_Retina(String carouselImage_Retina) {
        this.carouselImage_Retina = carouselImage_Retina;
    }

    /**
     * Gets the carousel image url for a specific screen density
     *
     * @param resolution The screen density
     * @return the carousel image url
     */
    public String getCarouselImageUrl(String resolution) {
        // Assertions are usually off on Android, so a null resolution can get past this line. It
        // then matches no name and yields the retina URL.
        assert resolution != null;
        // ldpi, mdpi and hdpi give the regular URL. xhdpi and every other value, including unknown
        // strings, give the retina URL.
        return "ldpi".equals(resolution) ? getCarouselImage_Regular()
                : "mdpi".equals(resolution) ? getCarouselImage_Regular()
                : "hdpi".equals(resolution) ? getCarouselImage_Regular()
                : "xhdpi".equals(resolution) ? getCarouselImage_Retina()
                : getCarouselImage_Retina();
    }

    /**
     * Gets the venue advertisement for this carousel item
     *
     * @return the venue advertisement for this carousel item
     */
    public String getVenueAdvertisement() {
        return venueAdvertisement;
    }

    /**
     * Sets the venue advertisement for this carousel item
     *
     * @param venueAdvertisement The venue advertisement for this carousel item
     */
    public void setVenueAdvertisement(String venueAdvertisement) {
        this.venueAdvertisement = venueAdvertisement;
    }

    /**
     * Gets the name of this carousel item
     *
     * @return the name of this carousel item
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name for this carousel item
     *
     * @param name The name for this carousel item
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets whether this carousel item is active
     *
     * @return whether this carousel item is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets whether this carousel item is active
     *
     * @param active Whether this carousel item is active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gets the venue Guid for this carousel item
     *
     * @return the venue Guid for this carousel item
     */
    public String getVenueGuid() {
        return venueGuid;
    }

    /**
     * Sets the venue Guid for this carousel item
     *
     * @param venueGuid The venue Guid for this carousel item
     */
    public void setVenueGuid(String venueGuid) {
        this.venueGuid = venueGuid;
    }

    /**
     * Gets the building content id for this carousel item
     *
     * @return the building content id for this carousel item
     */
    public String getBuildingContentId() {
        return buildingContentId;
    }

    /**
     * Sets the building content id for this carousel item
     *
     * @param buildingContentId The building content id for this carousel item
     */
    public void setBuildingContentId(String buildingContentId) {
        this.buildingContentId = buildingContentId;
    }

    /**
     * Gets the advertisment web url for this carousel item
     *
     * @return the advertisment web url for this carousel item
     */
    public String getAdWebUrl() {
        return adWebUrl;
    }

    /**
     * Sets the advertisment web url for this carousel item
     *
     * @param adWebUrl The advertisment web url for this carousel item
     */
    public void setAdWebUrl(String adWebUrl) {
        this.adWebUrl = adWebUrl;
    }

    /**
     * Each field adds to the base hash in turn, multiplied by 31, and a null field adds 0. The
     * fields must stay the same set that equals compares, or equal items could hash differently.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (carouselImage_Regular != null ? carouselImage_Regular.hashCode() : 0);
        result = 31 * result + (carouselImage_Retina != null ? carouselImage_Retina.hashCode() : 0);
        result = 31 * result + (venueAdvertisement != null ? venueAdvertisement.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (venueGuid != null ? venueGuid.hashCode() : 0);
        result = 31 * result + (buildingContentId != null ? buildingContentId.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (adWebUrl != null ? adWebUrl.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass is compared, not instanceof, so an instance of a subclass is never equal to a
        // plain PwCarouselItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        PwCarouselItem that = (PwCarouselItem) o;
        // All eight fields must match. A null field equals only another null.
        return active == that.active
                && (adWebUrl != null ? adWebUrl.equals(that.adWebUrl) : that.adWebUrl == null)
                && (buildingContentId != null ? buildingContentId.equals(that.buildingContentId) : that.buildingContentId == null)
                && (carouselImage_Regular != null ? carouselImage_Regular.equals(that.carouselImage_Regular) : that.carouselImage_Regular == null)
                && (carouselImage_Retina != null ? carouselImage_Retina.equals(that.carouselImage_Retina) : that.carouselImage_Retina == null)
                && (name != null ? name.equals(that.name) : that.name == null)
                && (venueAdvertisement != null ? venueAdvertisement.equals(that.venueAdvertisement) : that.venueAdvertisement == null)
                && (venueGuid != null ? venueGuid.equals(that.venueGuid) : that.venueGuid == null);
    }

    @Override
    public String toString() {
        // The base class text comes after the closing brace.
        return "PwCarouselItem{"

                + "carouselImage_Regular='" + carouselImage_Regular + '\''
                + ", carouselImage_Retina='" + carouselImage_Retina + '\''
                + ", venueAdvertisement='" + venueAdvertisement + '\''
                + ", name='" + name + '\''
                + ", venueGuid='" + venueGuid + '\''
                + ", buildingContentId='" + buildingContentId + '\''
                + ", active=" + active
                + ", adWebUrl='" + adWebUrl + '\''

                + "} " + super.toString();
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds items from a Parcel.
     */
    public static final Parcelable.Creator<PwCarouselItem> CREATOR = new Parcelable.Creator<PwCarouselItem>() {
        @Override
        public PwCarouselItem createFromParcel(Parcel source) {
            return new PwCarouselItem(source);
        }

        @Override
        public PwCarouselItem[] newArray(int size) {
            return new PwCarouselItem[size];
        }
    };
}
