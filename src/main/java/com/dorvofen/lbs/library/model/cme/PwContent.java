/*
 * A content entry with a title, subtitle and thumbnail URL, built on PwBaseItem and passed between
 * components by Parcel. PwDateContent extends it and appends its date after these fields in the
 * parcel. The read and write order here therefore also fixes where the subclass data starts.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

public class PwContent extends PwBaseItem {

    private String subTitle;
    private String thumbnailUrl;
    private String title;

    public final static Parcelable.Creator<PwContent> CREATOR = new Parcelable.Creator<PwContent>() {
        public PwContent createFromParcel(Parcel source) {
            return new PwContent(source);
        }

        public PwContent[] newArray(int size) {
            return new PwContent[size];
        }
    };

    public PwContent() {

    }

    /**
     * Reads the base fields, then subTitle, thumbnailUrl and title, in the order writeToParcel
     * writes them.
     */
    public PwContent(Parcel in) {
        super(in);
        subTitle = ParcelUtils.readString(in);
        thumbnailUrl = ParcelUtils.readString(in);
        title = ParcelUtils.readString(in);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always returns null here. PwDateContent overrides it to return a formatted date, so plain
     * content has no section header.
     */
    public String getSectionHeader() {
        return null;
    }

    /**
     * Equal only when the base item and all three strings match, with null matching null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        PwContent pwContent = (PwContent) o;

        if (subTitle != null ? !subTitle.equals(pwContent.subTitle) : pwContent.subTitle != null)
            return false;
        if (thumbnailUrl != null ? !thumbnailUrl.equals(pwContent.thumbnailUrl) : pwContent.thumbnailUrl != null)
            return false;
        if (title != null ? !title.equals(pwContent.title) : pwContent.title != null) return false;

        return true;
    }

    /**
     * Uses the same fields as equals, starting from the base hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    /**
     * Prints this class's fields, then the base item's string.
     */
    @Override
    public String toString() {
        return "PwContent{ " +
                "subTitle='" + subTitle + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", title='" + title + '\'' +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeString(dest, subTitle);
        ParcelUtils.writeString(dest, thumbnailUrl);
        ParcelUtils.writeString(dest, title);
    }
}
