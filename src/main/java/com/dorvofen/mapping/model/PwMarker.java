/*
 * Describes a marker shown on a map: it extends Entity with a drawable resource id and pixel
 * offsets used to place the image. The parcel layout is Entity's own fields first, then
 * drawableResId, xOffset and yOffset; the Parcel constructor reads them back in that order.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PwMarker extends Entity implements Parcelable {
    private int drawableResId;
    /** Distance (in pixels) from the left edge of the selected selection image */
    public float xOffset = 0;
    /** Distance (in pixels) from the top edge of the selected selection image */
    public float yOffset = 0;
    
    public PwMarker() {
        super();
    }
    
    /**
     * Floor and position are stored through Entity's setters, so Entity's own parcel and equality
     * code covers them.
     */
    public PwMarker(int drawableResId, long floorId, float x, float y) {
        super();
        this.drawableResId = drawableResId;
        setFloorId(floorId);
        setCoordinates(x, y);
    }

    public PwMarker(Parcel source) {
        // Must read before the marker's own fields, because writeToParcel writes the Entity part
        // first.
        super(source);
        this.drawableResId = source.readInt();
        this.xOffset = source.readFloat();
        this.yOffset = source.readFloat();
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.drawableResId);
        dest.writeFloat(this.xOffset);
        dest.writeFloat(this.yOffset);
    }
    
    public static final Parcelable.Creator<PwMarker> CREATOR = new Creator<PwMarker>() {
        @Override
        public PwMarker createFromParcel(Parcel source) {
            return new PwMarker(source);
        }

        @Override
        public PwMarker[] newArray(int size) {
            return new PwMarker[size];
        }
    };
    
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Entity fields must match first; only then are the marker's three fields compared.
        if (!super.equals(o)) return false;

        PwMarker pwMarker = (PwMarker) o;

        return drawableResId == pwMarker.drawableResId && Float.compare(pwMarker.xOffset, xOffset) == 0
                && Float.compare(pwMarker.yOffset, yOffset) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from Entity's hash so the result agrees with equals, which also checks
        // super.equals.
        int result = super.hashCode();
        result = 31 * result + drawableResId;
        result = 31 * result + (xOffset != +0.0f ? Float.floatToIntBits(xOffset) : 0);
        result = 31 * result + (yOffset != +0.0f ? Float.floatToIntBits(yOffset) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwMarker{" +
                "drawableResId=" + drawableResId +
                ", xOffset=" + xOffset +
                ", yOffset=" + yOffset +
                "} " + super.toString();
    }
}
