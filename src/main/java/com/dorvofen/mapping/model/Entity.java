package com.dorvofen.mapping.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents an entity that has its x, y position on a map canvas. An entity has a bitmap that is displayed on a
 * canvas and will automatically compute the correct image bounds so collision detection & may 'drawable' bounds.
 *
 */
public class Entity implements Parcelable {

    /**
     * The image to display for this entity.
     */
    private Bitmap bitmap;

    /**
     * The calculated bounding box that decribes the bounds of this entity's bitmap.
     */
    private RectF boundingBox;

    /**
     * Indicates if this entity is currently being display on a map canvas.
     */
    private boolean inDisplay;

    /**
     * Indicates if this entity is currently visible.
     */
    private boolean isVisible;

    /**
     * The x position on a canvas where this entity's bounds are drawn.
     */
    public float x = 0f;

    /**
     * The y position on a canvas where this entity's bounds are drawn.
     */
    public float y = 0f;

    /**
     * The id of the floor this entity can be displayed on.
     */
    private long floorId;

    public Entity() {
        isVisible = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * corrupts every later value. The bitmap is not parceled, so a restored entity has a null
     * bitmap, and its visibility comes from the parcel rather than the no-arg default.
     */
    protected Entity(Parcel source) {
        boundingBox = source.readParcelable(RectF.class.getClassLoader());
        inDisplay = source.readByte() == 1;
        this.x = source.readFloat();
        this.y = source.readFloat();
        isVisible = source.readByte() == 1;
        this.floorId = source.readLong();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // If the bitmap is null, the bounds are also. Empty the bounding box.
        if (this.bitmap == null) clearBounds();
    }

    /**
     * Returns null rather than an empty box, so callers must null-check. A box emptied by
     * clearBounds, or one sized from a missing bitmap, reads as null.
     */
    public RectF getBoundingBox() {
        RectF temp = null;

        if (boundingBox != null && !boundingBox.isEmpty()) temp = boundingBox;

        return temp;
    }

    /**
     * Right and bottom are the origin plus the bitmap size: at (10, 20) a 32x16 bitmap gives (10,
     * 20, 42, 36). Without a bitmap the box has zero size. Once created, the RectF is reused.
     */
    public void setBounds(float x, float y) {
        float right = x, bottom = y;
        if (bitmap != null) {
            right += bitmap.getWidth();
            bottom += bitmap.getHeight();
        }

        if (boundingBox == null) boundingBox = new RectF();
        boundingBox.set(x, y, right, bottom);
    }

    /**
     * Clear this entity's bounding box.
     */
    public void clearBounds() {
        if (boundingBox != null) boundingBox.setEmpty();
    }

    public boolean isInDisplay() {
        return inDisplay;
    }

    public void setInDisplay(boolean inDisplay) {
        this.inDisplay = inDisplay;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Set the visibility of this entity in the display.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draw this entity at the (x, y) coordinate specified by <code>x</code> and <code>y</code>. The <code>paint</code>
     * will contain the transform matrix to apply to the bitmap. Also, compute the bounds of the bitmap.
     * @param canvas
     *            Canvas to draw to
     * @param x
     *            x position to draw entity
     * @param y
     *            y position to draw entity
     * @param paint
     *            transform matrix for the drawing entity
     * @param drawBounds
     *            indicates if the bounding box for the entity bitmap is drawn
     */
    public void draw(Canvas canvas, float x, float y, Paint paint, boolean drawBounds) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, paint);
            // Bounds follow the position just drawn, which may differ from the x and y fields.
            setBounds(x, y);

            if (drawBounds) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.BLACK);
                p.setStrokeWidth(2f);
                canvas.drawRect(getBoundingBox(), p);
            }
        }
    }

    /**
     * Check if the entity contains this point (x,y).
     * @param x
     *            x value of the point to query on
     * @param y
     *            y value of the point to query on
     * @return boolean indicating if (x,y) is within the bounding box
     */
    public boolean containsPoint(float x, float y) {
        boolean contains = false;
        // An emptied box contains no point, because RectF.contains requires a non-empty rectangle.
        if (boundingBox != null) contains = boundingBox.contains(x, y);

        return contains;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(boundingBox, flags);
        // Booleans travel as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (inDisplay ? 1 : 0));
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeLong(this.floorId);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this != o) {
            if ((o == null) || (getClass() != o.getClass())) result = false;
            else {
                Entity entity = (Entity) o;

                // The bitmap takes no part in equality or hashing.
                if (floorId != entity.floorId) result = false;
                else if (inDisplay != entity.inDisplay) result = false;
                else if (isVisible != entity.isVisible) result = false;
                else if (Float.compare(entity.x, x) != 0) result = false;
                else if (Float.compare(entity.y, y) != 0) result = false;
                else if (boundingBox != null ? !boundingBox.equals(entity.boundingBox) : entity.boundingBox != null) result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = (boundingBox != null ? boundingBox.hashCode() : 0);
        result = 31 * result + (inDisplay ? 1 : 0);
        result = 31 * result + (isVisible ? 1 : 0);
        // Both signed zeros hash to 0, because -0.0f != +0.0f is false. Equals tells them apart
        // via Float.compare, so equal objects still hash alike.
        result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));

        return result;
    }

    @Override
    public String toString() {
        return "Entity{" +
                            "bitmap=" + bitmap +
                            ", boundingBox=" + boundingBox +
                            ", inDisplay=" + inDisplay +
                            ", isVisible=" + isVisible +
                            ", x=" + x +
                            ", y=" + y +
                            ", floorId=" + floorId +
                        '}';
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel source) {
            return new Entity(source);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
