package com.dorvofen.bluedot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.mapping.model.PwCoordinateSpace;

/**
 * Class in charge of drawing the blue dot on the map. It will draw the blue dot, the accuracy
 * distance of the user's location, and a gradient behind the blue dot.
 */
class DrawBlueDot implements Parcelable {

    /* The frame rate used to increment or decrement the size of the gradient. */
    private static final float INCREMENT_FRAME_RATE = 0.15f;

    /* The largest radius possible for the gradient animation. */
    private static final int MAX_FRAME_RATE = 25;

    /* The accuracy distance in map coordinates, converted to screen coordinates when set. */
    private static final float RANGE_ACCURACY_DISTANCE = 10;

    /* The light blue color. */
    private static final int COLOR_LIGHT_BLUE = 0xffb3e4ff;

    /* The darker blue color. */
    private static final int COLOR_DARKER_BLUE = 0xff47bfff;

    /* The size of the inner blue dot. */
    private static final int SIZE_BLUE_DOT_INNER = 13;

    /* The size of the outer blue dot. */
    private static final int SIZE_BLUE_DOT_OUTER = 15;

    /**
     * Current pulse radius. It moves back and forth between about 15 and 25 in steps of 0.15.
     */
    private float mFrame;

    private boolean mIsExpanding;

    private float mRadarAccuracyDist;

    // Paint Objects
    private Paint mAccuracyRange;
    private Paint mAccuracyRangeStroke;
    private Paint mBlueDotInner;
    private Paint mBlueDotOutter;
    private Paint mGradientPulse;

    public DrawBlueDot() {
        mIsExpanding = true;
        mFrame = SIZE_BLUE_DOT_OUTER;
        mRadarAccuracyDist = 0;
    }

    /**
     * Only the radius and the accuracy distance are restored. mIsExpanding stays false, so a
     * restored pulse starts by shrinking, and the paints are rebuilt on the first draw.
     */
    public DrawBlueDot(Parcel source) {
        mFrame = source.readFloat();
        mRadarAccuracyDist = source.readFloat();
    }

    /**
     * Draws the accuracy range, the pulsing gradient and the blue dot around the given point.
     */
    public void draw(Canvas canvas, float viewCenterX, float viewCenterY, boolean hasLocationUpdate) {

        // Grow or shrink the pulse radius between the outer dot size and the maximum.
        if (hasLocationUpdate) {
            // The bounds are checked after stepping, so the radius can overshoot by up to one step
            // (e.g. 25.05) before it reverses. One sweep takes about 10 / 0.15 ≈ 67 frames.
            // Without a location update the pulse holds still but is still drawn.
            if (mIsExpanding) {
                mFrame += INCREMENT_FRAME_RATE;
                if (mFrame > MAX_FRAME_RATE) {
                    mIsExpanding = false;
                }
            } else {
                mFrame -= INCREMENT_FRAME_RATE;
                if (mFrame < SIZE_BLUE_DOT_OUTER) {
                    mIsExpanding = true;
                }
            }
        }

        // Paints are created once and reused on every frame.
        if (mAccuracyRange == null) {
            mAccuracyRange = new Paint();
        }

        mAccuracyRange.setStyle(Paint.Style.FILL);
        mAccuracyRange.setColor(COLOR_LIGHT_BLUE);
        mAccuracyRange.setAlpha(200);
        // The radius stays 0 until setRadarAccuracyDistance runs, so the accuracy circle draws
        // nothing before that.
        canvas.drawCircle(viewCenterX, viewCenterY, mRadarAccuracyDist, mAccuracyRange);

        if (mAccuracyRangeStroke == null) {
            mAccuracyRangeStroke = new Paint();
        }

        mAccuracyRangeStroke.setStyle(Paint.Style.STROKE);
        mAccuracyRangeStroke.setColor(COLOR_DARKER_BLUE);
        mAccuracyRangeStroke.setStrokeWidth(2);
        canvas.drawCircle(viewCenterX, viewCenterY, mRadarAccuracyDist, mAccuracyRangeStroke);

        if (mGradientPulse == null) {
            mGradientPulse = new Paint();
        }
        mGradientPulse.setDither(true);
        // A new shader is built each frame because both the centre and the radius change.
        mGradientPulse.setShader(new RadialGradient(viewCenterX, viewCenterY, mFrame,
                COLOR_DARKER_BLUE, COLOR_LIGHT_BLUE, android.graphics.Shader.TileMode.REPEAT));
        // Layers are drawn bottom to top: accuracy fill, its outline, the pulse, the white ring,
        // then the blue dot. This order decides what covers what.
        canvas.drawCircle(viewCenterX, viewCenterY, mFrame, mGradientPulse);

        if (mBlueDotOutter == null) {
            mBlueDotOutter = new Paint();
        }

        mBlueDotOutter.setStyle(Paint.Style.FILL);
        mBlueDotOutter.setColor(Color.WHITE);

        canvas.drawCircle(viewCenterX, viewCenterY, SIZE_BLUE_DOT_OUTER, mBlueDotOutter);

        if (mBlueDotInner == null) {
            mBlueDotInner = new Paint();
        }

        mBlueDotInner.setStyle(Paint.Style.FILL);
        mBlueDotInner.setColor(COLOR_DARKER_BLUE);

        canvas.drawCircle(viewCenterX, viewCenterY, SIZE_BLUE_DOT_INNER, mBlueDotInner);
    }

    /**
     * SetRadarAccuracyDistance method takes a {@link PwCoordinateSpace} to compute a pixel
     * Accuracy of a location of a user.
     *
     * @param coordinateSpace The coordinate space used to convert the accuracy distance.
     */
    public void setRadarAccuracyDistance(PwCoordinateSpace coordinateSpace) {
        // Only the x scale is applied, and the resulting radius is used in both directions.
        mRadarAccuracyDist = coordinateSpace.convertX(RANGE_ACCURACY_DISTANCE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeFloat(mFrame);
        dest.writeFloat(mRadarAccuracyDist);
    }

    public static final Parcelable.Creator<DrawBlueDot> CREATOR =
            new Parcelable.Creator<DrawBlueDot>() {
                @Override
                public DrawBlueDot createFromParcel(Parcel source) {
                    return new DrawBlueDot(source);
                }

                @Override
                public DrawBlueDot[] newArray(int size) {
                    return new DrawBlueDot[size];
                }
        };
}
