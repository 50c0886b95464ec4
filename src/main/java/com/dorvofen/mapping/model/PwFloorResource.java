/*
 * Describes one map image of a floor at a given zoom level: ids, SVG URL, zoom level and update
 * time, plus an in-memory Picture that is never parceled. PwFloor.compareDateTo uses compareDateTo
 * to rank resources by update time. compareTo orders resources by zoom level. Parcel order is id,
 * svgUrl, zoomLevel, lastUpdated, floorId.
 */
package com.dorvofen.mapping.model;

import android.graphics.Picture;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

import java.util.Date;

public class PwFloorResource implements Parcelable, Comparable<PwFloorResource> {

    private long id;
	private long floorId;
    private String svgUrl;
    private float zoomLevel;
    private long lastUpdated;

    /**
     * Held in memory only; writeToParcel does not write it and clears it, and equals and hashCode
     * leave it out.
     */
    private Picture picture;
    private Date updatedAt;

    public PwFloorResource(long id, String svgUrl, float zoomLevel, long lastUpdated) {
        // These checks apply only with assertions enabled. A lastUpdated of 0 would be refused
        // there, yet getLastUpdated treats 0 as "unset".
        assert svgUrl != null;
        assert zoomLevel >= 0;
        assert lastUpdated > 0;
        this.id = id;
        this.svgUrl = svgUrl;
        this.zoomLevel = zoomLevel;
        this.lastUpdated = lastUpdated;
        this.picture = null;
    }

    PwFloorResource(Parcel source) {
        // Reads in writeToParcel's order. floorId comes last and is set after the constructor, so
        // the constructor leaves it at 0.
        this(source.readLong(), 
             ParcelUtils.readString(source), 
             source.readFloat(), 
             source.readLong());
        this.floorId = source.readLong();
    }

    public long getId() {
        return id;
    }

    public long getFloorId() {
    	return floorId;
    }
    
    public String getSvgUrl() {
        return svgUrl;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    long getLastUpdated() {
    	// Fallback for when we don't have a last_updated member variable
        if(lastUpdated == 0 && updatedAt != null) {
            // Fills lastUpdated from updatedAt once; after that the field is no longer 0 and the
            // fallback is skipped.
            lastUpdated = updatedAt.getTime();
        }
        return lastUpdated;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        ParcelUtils.writeString(dest, this.svgUrl);
        dest.writeFloat(this.zoomLevel);
        dest.writeLong(this.getLastUpdated());
        dest.writeLong(this.floorId);
        // Writing also clears this instance's picture, so getPicture returns null afterwards until
        // setPicture is called again.
        this.picture = null;
    }

    public static final Parcelable.Creator<PwFloorResource> CREATOR = new Creator<PwFloorResource>() {
            @Override
            public PwFloorResource createFromParcel(Parcel source) {
                return new PwFloorResource(source);
            }

            @Override
            public PwFloorResource[] newArray(int size) {
                return new PwFloorResource[size];
            }
    };

    
    /**
     * Compares update times only. For example, 200 against 100 gives 1 and 100 against 200 gives
     * -1. A null other counts as older, giving 1.
     */
    public int compareDateTo(PwFloorResource other) {
    	int result = 0;
        if (other != null) {
            if (this.getLastUpdated() > other.getLastUpdated()) {
                result = 1;
            } else if (this.getLastUpdated() < other.getLastUpdated()) {
                result = -1;
            }
        } else {
            result = 1;
        }
        return result;
    }
    
    /**
     * Enables comparison by zoom level.
     *
     * @param other
     * @return -1 if less, 0 if equal, 1 if greater.
     */
    @Override
    public int compareTo(PwFloorResource other) {
        int result = 0;
        // Orders by zoom level only. A null argument sorts below this resource.
        if (other != null) {
            if(this.getZoomLevel() < other.getZoomLevel()){
                result = -1;
            } else if(this.getZoomLevel() > other.getZoomLevel()){
                result = 1;
            }
        } else {
            result = 1;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwFloorResource that = (PwFloorResource) o;

        // picture and updatedAt take no part in equality.
        return floorId == that.floorId
                && id == that.id && lastUpdated == that.lastUpdated
                && Float.compare(that.zoomLevel, zoomLevel) == 0
                && !(svgUrl != null ? !svgUrl.equals(that.svgUrl) : that.svgUrl != null);

    }

    @Override
    public int hashCode() {
        int result = (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (svgUrl != null ? svgUrl.hashCode() : 0);
        result = 31 * result + (zoomLevel != +0.0f ? Float.floatToIntBits(zoomLevel) : 0);
        result = 31 * result + (int) (lastUpdated ^ (lastUpdated >>> 32));
        // picture is left out, as in equals.
        return result;
    }

    @Override
    public String toString() {
        return "PwFloorResource{" +
                "floorId=" + floorId +
                ", id=" + id +
                ", svgUrl='" + svgUrl + '\'' +
                ", zoomLevel=" + zoomLevel +
                ", lastUpdated=" + lastUpdated +
                ", picture=" + picture +
                "}\n";
    }

}
