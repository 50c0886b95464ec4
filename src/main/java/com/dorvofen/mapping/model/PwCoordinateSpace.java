package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines a rectangular coordinate space. This rectangular space is bounded by 2 ordered coordinates, an x and y
 * coordinate, which specify the bounds of x and y values in this space. This instance of the coordinate space is also
 * bounded by its image width and height, which define the size of a background image in this space. x' = scale
 * x*(image_width/coordinate_width) y' = scale y*(image_height/coordinate_height)
 * 
 */
public class PwCoordinateSpace implements Parcelable {
    private final float height;

    private final float width;

    private float imageWidth = 0;

    private float imageHeight = 0;

    private float scale = 1.0f;

    /**
     * Width and height are the extent of the coordinate space. Image size starts at 0 and scale at
     * 1, so convertX and convertY return 0 until the image width and height are set.
     */
    public PwCoordinateSpace(float width, float height) {
        this.height = height;
        this.width = width;
    }

    /**
     * Java evaluates the arguments left to right, so the first float read is the width, matching
     * the write order in writeToParcel.
     */
    PwCoordinateSpace(Parcel source) {
        this(source.readFloat(), source.readFloat());
        this.imageWidth = source.readFloat();
        this.imageHeight = source.readFloat();
        this.scale = source.readFloat();
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    /**
     * @return a vector which represents the dimensions of this coordinate space. The first element of the vector is the
     *         width of this space, whereas the second is the the height of this space.
     */
    public float[] getDimensions() {
        // A new array is built on each call, so callers can modify it without affecting this
        // space.
        return new float[] { width, height };
    }

    /**
     * Scales an x-coordinate from the MSE coordinate space to this coordinate space.
     */
    public float convertX(float x) {
        // Example: width 100, imageWidth 2000, scale 0.5 and x 10 give 2000 * 10 / 100 = 200, then
        // 100. A zero width yields infinity or NaN rather than an exception.
        float convertedX = this.imageWidth * x / this.width;
        return this.scale * convertedX;
    }

    /**
     * Scales a y-coordinate from the MSE coordinate space to this coordinate space.
     */
    public float convertY(float y) {
        float convertedY = this.imageHeight * y / this.height;
        return this.scale * convertedY;
    }

    /**
     * Scales an x-coordinate from this coordinate space to the MSE coordinate space.
     */
    public float convertXToMSE(float x) {
        // Inverse of convertX. With the same values, 100 / 0.5 = 200, then 200 / 2000 * 100 = 10.
        // A zero scale or image width gives infinity or NaN.
        float scaledX = x / this.scale;
        return (scaledX / this.imageWidth) * this.width;
    }

    /**
     * Scales a y-coordinate from this coordinate space to the MSE coordinate space.
     */
    public float convertYToMSE(float y) {
        float scaledY = y / this.scale;
        return (scaledY / this.imageHeight) * this.height;
    }

    /**
     * Converts the input x and y coordinates from the MSE coordinate space to this coordinate space.
     */
    public float[] convertDimensions(float x, float y) {
        return new float[] { convertX(x), convertY(y) };
    }

    /**
     * Converts dimensions from the MSE coordinate space to this coordinate space, and returns a vector that contains
     * the converted dimensions.
     * @param dimensions
     *            Must have at least 2 elements. Index 0 must be an x-coordinate and index 1 must be a y-coordinate.
     * @return a new vector with the converted x and y coordinates.
     */
    public float[] convertDimensions(float[] dimensions) {
        // Elements beyond the first two are ignored.
        if (dimensions == null || dimensions.length < 2)
            throw new IllegalArgumentException("Dimension parameter must have a width and height element.");
        else return convertDimensions(dimensions[0], dimensions[1]);
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float[] getImageDimensions() {
        return new float[] { imageWidth, imageHeight };
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.imageWidth);
        dest.writeFloat(this.imageHeight);
        dest.writeFloat(this.scale);
    }

    @Override
    public boolean equals(Object o) {
        // Float.compare treats NaN as equal to itself and tells -0.0 from 0.0, unlike the ==
        // operator.
        boolean result = true;
        if (this == o) result = true;
        else if ((o == null) || (getClass() != o.getClass())) result = false;
        else {
            PwCoordinateSpace that = (PwCoordinateSpace) o;
            if (Float.compare(that.height, height) != 0) result = false;
            else if (Float.compare(that.imageHeight, imageHeight) != 0) result = false;
            else if (Float.compare(that.imageWidth, imageWidth) != 0) result = false;
            else if (Float.compare(that.scale, scale) != 0) result = false;
            else if (Float.compare(that.width, width) != 0) result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Both signed zeros hash to 0, so spaces that equals treats as equal always hash alike.
        int result = (height != +0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (imageWidth != +0.0f ? Float.floatToIntBits(imageWidth) : 0);
        result = 31 * result + (imageHeight != +0.0f ? Float.floatToIntBits(imageHeight) : 0);
        return 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PwCoordinateSpace{");
        sb.append("height=").append(height);
        sb.append(", width=").append(width);
        sb.append(", imageWidth=").append(imageWidth);
        sb.append(", imageHeight=").append(imageHeight);
        sb.append(", scale=").append(scale);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }

    public static final Creator<PwCoordinateSpace> CREATOR = new Creator<PwCoordinateSpace>() {
        @Override
        public PwCoordinateSpace createFromParcel(Parcel source) {
            return new PwCoordinateSpace(source);
        }

        @Override
        public PwCoordinateSpace[] newArray(int size) {
            return new PwCoordinateSpace[size];
        }
    };
}
