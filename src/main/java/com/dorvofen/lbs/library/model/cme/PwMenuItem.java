/*
 * A single entry of the navigation drawer. It holds its title, its type strings, a set of link
 * urls, an index and a position. Instances come from filled fields or from a Parcel, plus one
 * built-in "switch venue" entry made by getSwitchVenueMenuItem. The Parcel constructor and
 * writeToParcel must keep the same order: base fields, then fourteen strings, then two ints. Only
 * position can be changed after creation.
 */
package com.dorvofen.lbs.library.model.cme;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;
import com.dorvofen.lbs.library.R;

/**
 * An entry of the venue's navigation drawer (Gson fills the fields by their names).
 */
public class PwMenuItem extends PwBaseItem implements Parcelable {
    private String menuTitle;
    /**
     * "switchVenue" is the value given to the built-in entry. The other values are set only
     * through parcelling or by whatever fills the fields.
     */
    private String type;
    private String itemType;
    private String contentType;
    private String websiteUrl;
    private String email;
    private String bannerUrl;
    private String description;
    private String blogUrl;
    private String facebookUrl;
    private String twitterUrl;
    private String flickrUrl;
    private String youTubeUrl;
    private String pinterestUrl;
    /**
     * An int that is read and written like the other fields. Nothing shown here uses it beyond its
     * getter.
     */
    private int singleItemIndex;
    /**
     * The entry's place in the drawer. It is the only field with a setter, so the drawer can
     * number entries after they are loaded.
     */
    private int position;

    /**
     * Private, so new entries are made only by getSwitchVenueMenuItem here or by parcelling.
     */
    private PwMenuItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or moving a field in only
     * one of the two methods shifts every later value.
     */
    public PwMenuItem(Parcel source) {
        super(source);
        menuTitle = ParcelUtils.readString(source);
        type = ParcelUtils.readString(source);
        itemType = ParcelUtils.readString(source);
        contentType = ParcelUtils.readString(source);
        websiteUrl = ParcelUtils.readString(source);
        email = ParcelUtils.readString(source);
        bannerUrl = ParcelUtils.readString(source);
        description = ParcelUtils.readString(source);
        blogUrl = ParcelUtils.readString(source);
        facebookUrl = ParcelUtils.readString(source);
        twitterUrl = ParcelUtils.readString(source);
        flickrUrl = ParcelUtils.readString(source);
        youTubeUrl = ParcelUtils.readString(source);
        pinterestUrl = ParcelUtils.readString(source);
        singleItemIndex = source.readInt();
        position = source.readInt();
    }

    /**
     * The drawer entry that leads back to the venue list.
     */
    public static PwMenuItem getSwitchVenueMenuItem(Context context) {
        // Only the title and type are set. All the url and text fields stay null, and
        // singleItemIndex and position stay 0.
        PwMenuItem item = new PwMenuItem();
        // The title comes from resources, so it follows the device language.
        item.menuTitle = context.getString(R.string.lbs_menu_switch_venue);
        item.type = "switchVenue";
        return item;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getType() {
        return type;
    }

    public String getItemType() {
        return itemType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getFlickrUrl() {
        return flickrUrl;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public String getPinterestUrl() {
        return pinterestUrl;
    }

    public int getSingleItemIndex() {
        return singleItemIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, so the Parcel constructor can pass the same Parcel to
        // super before reading this class's fields.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeString(dest, menuTitle);
        ParcelUtils.writeString(dest, type);
        ParcelUtils.writeString(dest, itemType);
        ParcelUtils.writeString(dest, contentType);
        ParcelUtils.writeString(dest, websiteUrl);
        ParcelUtils.writeString(dest, email);
        ParcelUtils.writeString(dest, bannerUrl);
        ParcelUtils.writeString(dest, description);
        ParcelUtils.writeString(dest, blogUrl);
        ParcelUtils.writeString(dest, facebookUrl);
        ParcelUtils.writeString(dest, twitterUrl);
        ParcelUtils.writeString(dest, flickrUrl);
        ParcelUtils.writeString(dest, youTubeUrl);
        ParcelUtils.writeString(dest, pinterestUrl);
        // The two ints come last, after the fourteen strings, matching the read order.
        dest.writeInt(singleItemIndex);
        dest.writeInt(position);
    }

    /**
     * Lets Parcelable rebuild menu entries, and arrays of them, for example from an intent extra
     * or saved state.
     */
    public static final Creator<PwMenuItem> CREATOR = new Creator<PwMenuItem>() {
        @Override
        public PwMenuItem createFromParcel(Parcel source) {
            return new PwMenuItem(source);
        }

        @Override
        public PwMenuItem[] newArray(int size) {
            return new PwMenuItem[size];
        }
    };
}
