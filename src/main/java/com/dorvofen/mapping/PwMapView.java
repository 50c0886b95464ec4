package com.dorvofen.mapping;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.dorvofen.core.Config;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwFloorResource;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.OnStateChangeListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A custom {@link View} subclass that manages the drawing and overall user interactions of the
 * displayed {@link PwBuilding} data. The default behavior is to display as much of the {@link PwBuilding} content as possible
 * without surrendering aspect ratio or forcing it to constrain exactly to the size of the containing View.
 * In other words, it calculates the aspect ratio of the map content, then it scales the content to the maximum
 * allowable dimension within the containing View without changing the aspect ratio of the content.
 * Therefore, the overall contained {@link PwBuilding} content will likely be surrounded by empty area on one if its dimension.
 * An example: The contained {@link PwBuilding} data is 1366 x 768 (a 16:9 ratio), but the containing {@link PwMapView} is 960 x 640.
 * In order to maintain the aspect ratio of the content and fill the maximum area of the content View, the
 * {@link PwBuilding} data is displayed as 960 x 540 (still 16:9) which then centered in the given 960 x 640 View. <br /><br />
 * Be sure to call {@link #onCreate(android.app.Activity, Bundle)} before using this View.
 */
//This class disables hardware acceleration.
public final class PwMapView extends PhotoView implements OnStateChangeListener, PhotoViewAttacher.OnMatrixChangedListener {
    //UI error code constants
    /** Map error code indicating a network error happened **/
    public static final int ERROR_CODE_NETWORK = 0;
    /** Map error code indicating that no connection to the network is available **/
    public static final int ERROR_CODE_NO_CONNECTION = 1;
    /** Map error code indicating a general problem with the map data **/
    public static final int ERROR_CODE_MAP_DATA_GENERAL= 2;
    /** Map error code indicating a general problem with a map image **/
    public static final int ERROR_CODE_MAP_IMAGE_GENERAL= 3;
    /** Map error code indicating a general problem with the map POI data **/
    public static final int ERROR_CODE_MAP_POI_DATA_GENERAL= 4;
    /** Map error code indicating a general problem with the route data **/
    public static final int ERROR_CODE_ROUTE_GENERAL = 5;
    /** Map error code indicating that no route was found. **/
    public static final int ERROR_CODE_ROUTE_NO_DATA = 6;

    /**
     * Indexed by the ERROR_CODE_* constants, so entry order must stay 0 through 6 in step with
     * them.
     */
    static final String[] ERROR_MESSAGES = {
                    "There was a network error.",
                    "No connection is available at this time",
                    "There was a problem loading map data.",
                    "There was a problem loading a map image.",
                    "There was a problem loading map POI data.",
                    "There was a problem loading Route data.",
                    "No routes available."};

    /**
     * Equals Integer.MIN_VALUE and means that no pointer is tracked. MotionEvent.findPointerIndex
     * returns -1 for an unknown id, so ACTION_UP then skips the layers.
     */
    private static final int INVALID_POINTER_ID = Integer.MIN_VALUE;

    private static final String TAG = "PwMapView";
    private static final String _CURRENT_FLOOR_INDEX = "current_floor_index";
    private static final String _CURRENT_FLOOR_RESOURCE_INDEX = "current_floor_resource_index";

    private boolean mIgnoreBounds;
    private boolean mCustomCenterPoint;
    private Picture mActivePicture;
    private int mCurrentFloorIndex;
    private int mCurrentFloorResourceIndex;
    private RectF mDrawRect;
    private PointF mCenterPoint;
    private POILayer mPOILayer;
    private Bundle mSavedInstanceState;
    private OkHttpClient mClient;

    private ArrayList<PwMapViewLayer> mOtherLayers;

    private PwBuilding mPwBuildingData;
    private PhotoViewAttacher mPhotoViewAttacher;

    private PwOnMapViewStateChangedListener mOnMapViewStateChangedListener;
    private OnTouchListener mOnMapTouchListener;
    private PwOnMapLoadCompleteListener mOnMapLoadCompleteListener;

    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Constructor.
     *
     * @see View#View(Context, AttributeSet, int)
     */
    public PwMapView(Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors chain here, so commonConstructorHelper runs exactly once per
        // instance.
        super(context, attrs, defStyle);

        commonConstructorHelper();
    }

    /**
     * Constructor.
     *
     * @see View#View(Context)
     */
    public PwMapView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @see View#View(Context, AttributeSet)
     */
    public PwMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode none of this runs, so mCenterPoint, mClient, mPOILayer and mOtherLayers stay
     * null. The POI layer is the first entry, which addLayer relies on to place other layers
     * beneath it.
     */
    private void commonConstructorHelper() {
        //Don't do this in edit mode - tools like the graphic rendering tool will break.
        if (!isInEditMode()) {
            PwLog.d(TAG, "Initializing PwMapView");
            // Try turning off H/W acceleration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // PictureDrawable content is drawn through Canvas.drawPicture, which
                // hardware-accelerated canvases on older platform versions do not support. The
                // whole view therefore uses a software layer.
                setHardwareAccelerated(this, false);
            }

            // Basic initialization for various things
            mCenterPoint = new PointF();
            mCustomCenterPoint = false;
            mClient = new OkHttpClient();

            // Initialize values to defaults
            mCurrentFloorIndex = 0;
            mCurrentFloorResourceIndex = 0;

            mOtherLayers = new ArrayList<PwMapViewLayer>(4);
            mPOILayer = new POILayer();
            mOtherLayers.add(mPOILayer);
        }
    }

    /**
     * setLayerType exists only from API 11, so callers must check the SDK version first, as
     * commonConstructorHelper does.
     */
    @TargetApi(11)
    public static void setHardwareAccelerated(View view, boolean enabled){
        if (enabled) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Resets the center point to the center of the view unless a custom center point is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A custom center point survives re-measurement; otherwise the point follows the view's
        // new size.
        if (!mCustomCenterPoint) {
            clearCenterPoint();
        }
    }

    /**
     * This method overrides the default behavior for drawing within the view. MSE images resolution may be much larger than our view.
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PwLog.p(TAG, "in onDraw");

        super.onDraw(canvas);

        if (this.isInEditMode()) {
            canvas.save();
            canvas.drawARGB(255, 150, 150, 150);
            canvas.restore();
        } else if (mPwBuildingData != null && mDrawRect != null && !mDrawRect.isEmpty()) {
            final ArrayList<PwFloor> floors = mPwBuildingData.getFloors();
            PwFloor floor = null;

            //If the floor hasn't been loaded yet, the building won't have any floors. The null check shouldn't be necessary but is here just in case.
            if (floors != null && !floors.isEmpty()) {
                // mCurrentFloorIndex must be in range here; it is clamped only in getActiveImage
                // and setCurrentFloorByIndex.
                floor = floors.get(mCurrentFloorIndex);
            }

            if (floor != null) {
                final PwCoordinateSpace coordinateSpace = floor.getCoordinateSpace();
                // The floor's coordinate space is given the on-screen image size on every draw, so
                // its conversions follow pan and zoom. centerToPointInMSE relies on the size
                // stored here by the last draw.
                coordinateSpace.setImageWidth(mDrawRect.width());
                coordinateSpace.setImageHeight(mDrawRect.height());
                PwLog.p(TAG, "coordspace " + coordinateSpace);

                int currentZoomLevel = getCurrentZoomLevel();
                //Canvas drawing starts at upper-left corner but the image's drawing area is often offset from the upper-left corner. In PhotoView, it's centered in the ImageView as much as possible while maintaining its aspect ratio, so we need to counteract that offset.
                canvas.translate(mDrawRect.left, mDrawRect.top);

                //Render each of the layers, providing the Canvas and other helpful persisted data.
                coordinateSpace.setScale(getScale());
                if (mOtherLayers != null
                        && !mOtherLayers.isEmpty()) {
                    for (PwMapViewLayer layer : mOtherLayers) {
                        // Layers draw in list order, so later layers appear on top.
                        layer.onDraw(getContext(), canvas, coordinateSpace, currentZoomLevel, getResources());
                    }
                }
            }
        }
    }

    /** See {@link PhotoViewAttacher.OnMatrixChangedListener} in {@link PhotoView}. */
    @Override
    public void onMatrixChanged(RectF rect) {
        // Stays null until the attacher reports its first matrix, which keeps onDraw and
        // buildPoints from running with it.
        mDrawRect = rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        //Without an active picture, use PhotoView's default touch event handling for zooming and panning.
        if (mActivePicture == null) {
            eventConsumed = super.onTouchEvent(event);
        } else {
            final int numPointers = event.getPointerCount();
            final int eventAction = MotionEventCompat.getActionMasked(event);
            // Fresh points are made for each event because layers receive them directly.
            PointF mapPointerPoint = new PointF();
            PointF screenPointerPoint = new PointF();


            int pointerIndex = MotionEventCompat.getActionIndex(event);

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    buildPoints(mapPointerPoint, screenPointerPoint, event, pointerIndex);

                     // Only the first pointer of a gesture is tracked. ACTION_POINTER_DOWN and
                     // ACTION_POINTER_UP fall to the default case and never reach the layers.
                     mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                    // Every layer sees the event even after an earlier one consumed it. An
                    // exception in one layer does not stop the others.
                    for (PwMapViewLayer layer : mOtherLayers) {
                        try {
                            if (layer.onTouchDown(mapPointerPoint, screenPointerPoint)) {
                                requestLayout();
                                eventConsumed = true;
                            }
                        } catch (Exception exception) {
                            //Exceptions thrown by a layer's event handling are ignored.
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // The tracked pointer's index is looked up again because indices can shift
                    // while other pointers come and go.
                    pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                    if (pointerIndex > -1 && pointerIndex < numPointers) {
                        buildPoints(mapPointerPoint, screenPointerPoint, event, pointerIndex);

                        for (PwMapViewLayer layer : mOtherLayers) {
                            try {
                                if (layer.onTouchUp(mapPointerPoint, screenPointerPoint)) {
                                    requestLayout();
                                    eventConsumed = true;
                                }
                            } catch (Exception exception) {
                                //Exceptions thrown by a layer's event handling are ignored.
                            }
                        }
                    }

                    mActivePointerId = INVALID_POINTER_ID;

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                default:
                    break;
            }

            if (mOnMapTouchListener != null && !eventConsumed) {
                if (!mOnMapTouchListener.onTouch(this, event)) {
                    eventConsumed = true;
                }
            } else if (mOnMapTouchListener == null) {
                //If we've made it this far without our touch event being consumed, it's going down for the good of the app.
                eventConsumed = true;
            }
        }

        return eventConsumed;
    }

    /**
     * Fills both points in place. The screen point is in view coordinates; the map point is
     * relative to the drawn image's top-left, matching the canvas translation in onDraw. Example:
     * a touch at (480, 300) with mDrawRect.top = 50 gives map point (480, 250). Before the first
     * matrix change mDrawRect is null and both points stay at (0, 0).
     */
    private void buildPoints(PointF mapPointerPoint, PointF screenPointerPoint, MotionEvent event, int pointerIndex) {
        assert mapPointerPoint != null;
        assert screenPointerPoint != null;

        if (mDrawRect != null) {
            screenPointerPoint.x = MotionEventCompat.getX(event, pointerIndex);
            screenPointerPoint.y = MotionEventCompat.getY(event, pointerIndex);
            mapPointerPoint.x = screenPointerPoint.x - mDrawRect.left;
            mapPointerPoint.y = screenPointerPoint.y - mDrawRect.top;
        }
    }

    private void resetImage(final Picture activePicture) {
        if (activePicture != null) {
            final int oldZoomLevel = getCurrentZoomLevel();
            mCurrentFloorResourceIndex = 0;
            // The listener is notified when the zoom level before the reset differs from 0. This
            // includes the first load, where no attacher exists yet and getCurrentZoomLevel()
            // returns -1.
            final boolean resourceChanged = mOnMapViewStateChangedListener != null && mCurrentFloorResourceIndex != oldZoomLevel;

            //On initial load, the zoom is set to some default minimum. This is an intended side-effect of this code- we
            //are initializing the map to start at the minimum zoom level. This will call PwOnMapViewStateChangedListener#onZoomLevelChange if
            //this is the case.
            if (resourceChanged) {
                mCurrentFloorResourceIndex = 0;
                // This branch shows the picture of resource 0 from getActiveImage() instead of the
                // picture passed in.
                final Picture newActivePicture = getActiveImage();
                final Drawable drawable = new PictureDrawable(newActivePicture);

                setImageDrawable(drawable);

                //Create the PhotoViewAttacher that actually handles zoom/pan
                mPhotoViewAttacher = new PhotoViewAttacher(this);
                mPhotoViewAttacher.setOnStateChangeListener(this);
                mPhotoViewAttacher.setOnMatrixChangeListener(this);
                mPhotoViewAttacher.setIgnoreBounds(mIgnoreBounds);
                mOnMapViewStateChangedListener.onZoomLevelChange(oldZoomLevel, 1);
            } else {
                final Drawable drawable = new PictureDrawable(activePicture);

                setImageDrawable(drawable);

                //Create the PhotoViewAttacher that actually handles zoom/pan
                mPhotoViewAttacher = new PhotoViewAttacher(this);
                mPhotoViewAttacher.setOnStateChangeListener(this);
                mPhotoViewAttacher.setOnMatrixChangeListener(this);
                mPhotoViewAttacher.setIgnoreBounds(mIgnoreBounds);
            }
        }
    }

    /**
     * @return The current zoom level of the map.
     */
    public int getCurrentZoomLevel() {
        // Returns -1 until resetImage has created an attacher.
        return mPhotoViewAttacher == null ? -1 : mPhotoViewAttacher.getZoomLevel();
    }

    /**
     * @return The max zoom level of the map.
     */
    public int getMaxZoomLevel() {
        return PhotoViewAttacher.getMaxZoomLevel();
    }

    /**
     * @return The min zoom level of the map.
     */
    public int getMinZoomLevel() {
        return PhotoViewAttacher.getMinZoomLevel();
    }

    /**
     * Has side effects. It clamps mCurrentFloorIndex into range, and it starts an asynchronous
     * load when the current resource has no picture. Only the floor index is clamped;
     * mCurrentFloorResourceIndex must already be a valid index into the floor's resources.
     */
    private Picture getActiveImage() {
        Picture image = null;

        //First check if our PwBuilding data has even loaded yet.
        if (mPwBuildingData != null) {
            ArrayList<PwFloor> floors = mPwBuildingData.getFloors();

            if (floors != null && !floors.isEmpty()) {
                final int numFloors = floors.size();

                //Just in case this is out of whack
                if (mCurrentFloorIndex >= numFloors) {
                    mCurrentFloorIndex = numFloors - 1;
                } else if (mCurrentFloorIndex < 0) {
                    mCurrentFloorIndex = 0;
                }

                //Now start looking for our index.
                PwFloor currentFloor = floors.get(mCurrentFloorIndex);
                PwLog.p(TAG, "active image current floor resource index: " + mCurrentFloorResourceIndex);

                //We can't assume that the resource element of this floor is populated.
                List<PwFloorResource> floorResources = currentFloor.getResources();
                if (floorResources != null && !floorResources.isEmpty()) {
                    final PwFloorResource floorResource = floorResources.get(mCurrentFloorResourceIndex);
                    PwLog.d(TAG, "Checking active picture to see if it should load: " + floorResource.getPicture());
                    //Active image is nested deep within the PwBuilding model. Check to see if it's there yet.
                    if (floorResource.getPicture() == null) {
                        PwLog.d(TAG, "Need to load the active image resource.");
                        //If it's not there, load it. Then it will get set via some other method.
                        loadImage(floorResource.getSvgUrl(), mCurrentFloorIndex, mCurrentFloorResourceIndex);

                        //But in the meantime, we don't want to show a blank map, so figure out which image to load in the
                        //meantime. It's important to remember that zoom levels for individual map resources may not
                        //lineup with directly with the floor resource array. The best thing we can do right now is
                        //go backwards from the active index and find the next non-null image.
                        for (int floorResourceIndex = mCurrentFloorResourceIndex; floorResourceIndex >= 0; floorResourceIndex--) {
                            final PwFloorResource currentResource = currentFloor.getResources().get(floorResourceIndex);

                            if (currentResource.getPicture() != null) {
                                PwLog.p(TAG, "active image while loading show this image: " + floorResourceIndex);
                                image = currentResource.getPicture();
                                break;
                            }
                        }
                    } else {
                        //...Else, just return it.
                        image = floorResource.getPicture();
                    }
                }
             }
        }

        return image;
    }

    /**
     * floorIndex, floorResourceIndex and the building are captured when the call is made and used
     * later on the background thread to find the resource to fill; a load for a building that has
     * since been replaced fills nothing. onPostExecute runs on the UI thread and
     * resolves the active image again, so a finished preload of another floor or resource may also
     * refresh the current display.
     */
    void loadImage(final String svgUrl, final int floorIndex, final int floorResourceIndex) {
        final Context context = getContext();
        final PwBuilding building = mPwBuildingData;
        //Loads the image resource in another thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                String image = null;
                // -1 means no error so far; any other value is an index into ERROR_MESSAGES.
                int errorCode = -1;

                try {
                    PwLog.d(TAG, "Trying to load image from storage");
                    image = MappingFactory.getSvgStore().getSVGFromStorage(context, svgUrl);
                    PwLog.d(TAG, "Success: loaded image from storage");
                } catch (FileNotFoundException exception) {
                    PwLog.w(TAG, "The map image hasn't been cached yet.");
                } catch (Exception exception) {
                    if (Config.DEBUG) exception.printStackTrace();
                    PwLog.w(TAG, "Couldn't load map image from storage.");
                    errorCode = ERROR_CODE_MAP_IMAGE_GENERAL;
                }

                //The image wasn't found on disk or couldn't be loaded, so grab it from the web.
                if (image == null
                        && errorCode == -1) {
                    try {
                        PwLog.d(TAG, "Trying to load image from network");
                        image = getSvg(new URL(svgUrl.trim()));
                        PwLog.d(TAG, "Success: loaded image from network, writing to storage.");

                        // Only a network load writes to storage, so the next load of this URL is
                        // served from the cache.
                        MappingFactory.getSvgStore().writeSVGToStorage(context, svgUrl, image);
                    } catch (Exception exception) {
                        if (Config.DEBUG) exception.printStackTrace();
                        PwLog.w(TAG, "Couldn't load map image from network");
                        errorCode = ERROR_CODE_MAP_IMAGE_GENERAL;
                    }
                }

                if (errorCode != -1) {
                    PwLog.e(TAG, ERROR_MESSAGES[errorCode]);
                } else {
                    PwLog.p(TAG, "Preparing to set image into map");

                    // The building data may have been cleared by onDestroy, or replaced by
                    // setMapData, while this task ran.
                    if (mPwBuildingData == null || mPwBuildingData != building) {
                        return false;
                    }

                    try {
                        //If the SVG was loaded OK, update our PwBuilding object.
                        building.getFloors().get(floorIndex).getResources().get(floorResourceIndex).setPicture(SVG.getFromString(image).renderToPicture());
                         return true;
                    } catch (Exception exception) {
                        PwLog.e(TAG, "Could not parse SVG for map: " + (mPwBuildingData == null ? "No PwBuilding Data" : mPwBuildingData.getId()));
                        if (Config.DEBUG) exception.printStackTrace();
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                PwLog.d(TAG, "Image post execute: " + loaded);
                if (loaded != null && loaded) {
                    final boolean isFirstImage = mActivePicture == null;
                    //Once we determine that the image has successfully loaded and parsed to SVG, now we have to set it into this view's ImageView.
                    final Picture activeImage = getActiveImage();
                    if (activeImage != null) {
                        mActivePicture = activeImage;

                        // resetImage, which creates the attacher, runs here only for the first
                        // image; the load-complete listener, when set, is then told. Every other
                        // case just swaps the drawable.
                        if (isFirstImage) {
                            resetImage(mActivePicture);
                            if (mOnMapLoadCompleteListener != null) {
                                mOnMapLoadCompleteListener.onLoad();
                            }
                        } else {
                            setImageDrawable(new PictureDrawable(mActivePicture), false);
                        }
                    }
                }
            }
        }.execute();
    }

	/**
	 * mClient.open returns a plain HttpURLConnection, so for error statuses getInputStream throws
	 * IOException, and loadImage reports that as a network failure. The body is decoded as UTF-8.
	 */
	private String getSvg(URL url) throws IOException {
        HttpURLConnection connection = mClient.open(url);
        InputStream in = null;
        try {
            // Read the response.
            in = connection.getInputStream();
            byte[] response = readFully(in);
            return new String(response, "UTF-8");
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * Reads in 1 KB chunks until end of stream and holds the whole body in memory. An empty body
     * yields an empty array.
     */
    private byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Sets the listener for map load completion events.
     * Note: If this method is called after the map has loaded, the given listener's {@link PwOnMapLoadCompleteListener#onLoad()}
     * method will be invoked <i>immediately</i> if valid map data is present. This can be called safely
     * before the map data has loaded, in which case the given listener will be notified upon #setMapData
     * completion.
     *
     * @param l The {@link PwOnMapLoadCompleteListener} implementer to be given map load completion event callbacks.
     */
    public void setOnMapLoadCompleteListener(PwOnMapLoadCompleteListener l){
        mOnMapLoadCompleteListener = l;
        // When a picture is already active, the new listener is called at once, so l must be
        // non-null in that case.
        if (mActivePicture != null) {
            l.onLoad();
        }
    }

    /**
     * Set the listener for map view state changes.
     *
     * @param l The {@link PwOnMapViewStateChangedListener} implementer to be given map view state change event callbacks.
     */
    public void setOnMapViewStateChangedListener(PwOnMapViewStateChangedListener l) {
        mOnMapViewStateChangedListener = l;
    }

    /**
     * Deprecated. Use {@link #setOnMapTouchListener(android.view.View.OnTouchListener)}.
     *
     * @deprecated Use {@link #setOnMapTouchListener(android.view.View.OnTouchListener)}
     * @see #setOnMapTouchListener(android.view.View.OnTouchListener)
     * @param l The touch listener.
     */
    @Deprecated
    @Override
    public final void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * Similar to {@link PwMapView}#setOnTouchListener(View.OnTouchListener).
     * Sets a listener that will be called when the user makes contact with the map and no map layer
     * has handled the event.
     * @param listener The listener to be given touch events on the map.
     */
    public void setOnMapTouchListener(View.OnTouchListener listener) {
        mOnMapTouchListener = listener;
    }

    /**
     * @return The current {@link PwOnMapViewStateChangedListener}. Defaults to <code>null</code>.
     */
    public PwOnMapViewStateChangedListener getOnMapViewStateChangedListener() {
        return mOnMapViewStateChangedListener;
    }

    /**
     * Returns the underlying {@link PwBuilding} data set for use in display as a map.
     *
     * @return The {@link PwBuilding} custom data type used internally for map representation.
     */
    public PwBuilding getMapData() {
        return mPwBuildingData;
    }

    /**
     * Sets the data for use in displaying a map within the {@link PwMapView}.
     * Loads the first floor.
     *
     * @param pwBuildingData The data model used for internally displaying the map.
     */
    public void setMapData(final PwBuilding pwBuildingData) {
        setMapData(pwBuildingData, 0);
    }

    /**
     * Sets the data for use in displaying a map within the {@link PwMapView}. Loads the initial floor
     * based on the provided floor ID.
     *
     * @param pwBuildingData The data model used for internally displaying the map.
     * @param floorId The id of the floor to display first.
     */
    public void setMapData(final PwBuilding pwBuildingData, long floorId) {
        if (pwBuildingData == null) {
            throw new IllegalArgumentException("Cannot set null pwBuildingData");
        }

        //Grab the PwBuilding object for later use
        mPwBuildingData = pwBuildingData;
        mCurrentFloorIndex = mPwBuildingData.findFloorIndexById(floorId);
        mCurrentFloorResourceIndex = 0;
        mActivePicture = null;
        if (mPwBuildingData != null) {
            // All pictures are dropped so that nothing from earlier data is shown. Each image is
            // then loaded again on demand.
            mPwBuildingData.nullifyImages();
        }

        // lastPicture is read after mActivePicture was set to null, so it is always null and
        // resetImage runs whenever an image is available right away (a load that just finished on
        // its background thread); the load-complete listener is then told here, as onPostExecute
        // no longer treats its image as the first. Otherwise the picture arrives later through
        // loadImage's onPostExecute.
        final Picture lastPicture = mActivePicture;
        final Picture activeImage = getActiveImage();

        preLoadOtherImages(getCurrentFloorIndex(), mCurrentFloorResourceIndex);

        if (activeImage == null) {
            PwLog.d(TAG, "PwBuilding data is ready but there is no active image");
        } else {
            mActivePicture = activeImage;
            PwLog.d(TAG, "Image is ready to go!");

            if (lastPicture == null) {
                resetImage(activeImage);
                if (mOnMapLoadCompleteListener != null) {
                    mOnMapLoadCompleteListener.onLoad();
                }
            }

            requestLayout();
        }
    }

    void preLoadOtherImages(int currentFloorIndex, int currentResourceIndex) {
        if (mPwBuildingData != null) {
            preLoadOtherImages(currentFloorIndex, currentResourceIndex, mPwBuildingData);
        }
    }

    /**
     * Example: on floor 2 of 5 at resource 0, this requests floor 3 resource 0, floor 1 resource 0
     * and floor 2 resource 1. Resource -1 is rejected by the range check in preLoadFloorImage.
     * currentFloorIndex must be a valid index.
     */
    void preLoadOtherImages(int currentFloorIndex, int currentResourceIndex, PwBuilding pwBuildingData) {
        final ArrayList<PwFloor> floors = pwBuildingData.getFloors();

        if (floors != null && !floors.isEmpty()) {
            final int numFloors = floors.size();

            int nextFloorIndex = currentFloorIndex + 1;
            if (nextFloorIndex < numFloors) {
                //We know that the floor index is < the total # of floors, so it's safe to preload the cheapest
                //version first.
                preLoadFloorImage(floors.get(nextFloorIndex), nextFloorIndex, 0);
            }

            int previousFloorIndex = currentFloorIndex - 1;
            if (previousFloorIndex >= 0) {
                preLoadFloorImage(floors.get(previousFloorIndex), previousFloorIndex, 0);
            }

            //Preload the next/prev zoom levels. Zoom levels are inherently tied to other images by zoom level, not necessarily by
            //increasing/decreasing order, so we will just preload the adjacent levels for this preload method..
            final PwFloor currentFloor = floors.get(currentFloorIndex);
            preLoadFloorImage(currentFloor, currentFloorIndex, currentResourceIndex + 1);
            preLoadFloorImage(currentFloor, currentFloorIndex, currentResourceIndex - 1);
        }
    }

     /**
      * Loads only when the picture is missing. Loads already in flight are not tracked, so a
      * repeated call can start a second request.
      */
     void preLoadFloorImage(PwFloor floor, final int floorIndex, int floorResourceIndex) {
        if (floor != null) {
            //For other floor images, only load the cheapest/first one. Other resources are only preloaded for the active floor.
            final ArrayList<PwFloorResource> floorResources = floor.getResources();

            if (floorResources != null) {
                if (floorResourceIndex >= 0 && floorResourceIndex < floorResources.size()) {
                    final PwFloorResource floorResource = floorResources.get(floorResourceIndex);

                    if (floorResource != null
                            && floorResource.getPicture() == null) {
                        //Preload the floor images for next/prev floors to speed transitions between floors.
                        loadImage(floorResource.getSvgUrl(), floorIndex, floorResourceIndex);
                    }
                }
            }
        }
    }

    /**
     * Returns the level of the floor currently being displayed.
     *
     * @return The level of the floor currently being displayed. -1 if no map data exists.
     */
    public int getCurrentFloorLevel() {
        int level = -1;

        try {
            // Only missing data maps to -1; an out-of-range floor index still throws.
            level = mPwBuildingData.getFloors().get(mCurrentFloorIndex).getLevel();
        } catch (NullPointerException exception) {
        }

        return level;
    }

    public int getCurrentFloorIndex() {
        return mCurrentFloorIndex;
    }

    public long getCurrentFloorId() {
        long id = -1;

        if (mPwBuildingData != null) {
            final ArrayList<PwFloor> floors = mPwBuildingData.getFloors();
            if (floors != null
                    && mCurrentFloorIndex < floors.size()) {
                final PwFloor floor = floors.get(mCurrentFloorIndex);
                id = floor.getId();
            }
        }

        return id;
    }

    /**
     * @return The name of the floor currently being displayed.
     */
    public String getCurrentFloorName() {
        String name = null;

        try {
            name = mPwBuildingData.getFloors().get(mCurrentFloorIndex).getName();
        } catch (NullPointerException exception) {
        }

        return name;
    }

    /**
     * Most users will call {@link #getNextFloorIndex()}/{@link #getPreviousFloorIndex()} first to determine first if there is indeed a new floor to go to, then call this method.
     *
     * @param floorIndex The index to use to set the current floor. Out-of-range values are clamped to the lowest or highest floor index.
     * @return The new floor index if the floor changed and its image is available, otherwise the previous floor index.
     *          -1 if no map data is set.
     */
    public int setCurrentFloorByIndex(int floorIndex) {
        int currentFloorIndex = -1;

        if (mPwBuildingData != null) {
            currentFloorIndex = mCurrentFloorIndex;

            // The helper clamps the index, switches mCurrentFloorIndex, resets the resource index
            // to 0 and notifies onFloorChange before any image is checked.
            int newFloor = setCurrentFloorByIndex(mPwBuildingData, floorIndex);

            //If the floor index to go to changed off the current floor index that's currently set, let's grab a different image/floor
            if (currentFloorIndex != newFloor) {
                mActivePicture = getActiveImage();

                // If the new floor's image is not loaded yet, the old index is returned even
                // though mCurrentFloorIndex already holds the new floor and mActivePicture is now
                // null. The picture is applied later by loadImage's onPostExecute.
                if (mActivePicture != null) {
                    resetImage(mActivePicture);
                    requestLayout();
                    currentFloorIndex = newFloor;
                }
            }
        }

        return currentFloorIndex;
    }

    /**
     * Set the floor to go to for display given the unique identifer for the floor.
     *
     * @param floorId The id for the floor to transition to.
     */
    public void setCurrentFloorById(long floorId) {
        int index = -1;

        if (mPwBuildingData != null) {
            index = mPwBuildingData.findFloorIndexById(floorId);
            PwLog.p(TAG, "set floor by id: " + floorId + " / " + index);
            // A negative index from the lookup is clamped to floor 0 by setCurrentFloorByIndex.
            setCurrentFloorByIndex(index);
        }
    }

    int setCurrentFloorResourceByZoomLevel(int zoomLevel) {
        //Takes the last floor resource whose zoom level matches; several resources may match.
        PwLog.p(TAG, "setting current floor resource index by zoom level: " + zoomLevel + ": " + getMinZoomLevel() + " / " + getMaxZoomLevel());

        // Zoom levels outside the attacher's min/max leave the resource index unchanged.
        if (zoomLevel < getMinZoomLevel() || zoomLevel > getMaxZoomLevel()) {
            return mCurrentFloorResourceIndex;
        }
        ArrayList<PwFloorResource> floorResources;

        try {
            // Only missing data is caught; an out-of-range floor index still throws.
            floorResources = mPwBuildingData.getFloors().get(mCurrentFloorIndex).getResources();
        } catch (NullPointerException exception) {
            PwLog.p(TAG, "current floor resource index no map data: " + mCurrentFloorResourceIndex);

            return mCurrentFloorResourceIndex;
        }

        final int numFloorResources = floorResources.size();
        // Searching from the end makes the last matching resource win.
        for (int i = numFloorResources - 1; i >= 0; i--) {
            PwFloorResource floorResource = floorResources.get(i);

            if (Utils.isInZoomLevel(zoomLevel, floorResource.getZoomLevel(), -1.0F)) {
                mCurrentFloorResourceIndex = i;
                PwLog.p(TAG, "current floor resource index Setting to a new index: " + mCurrentFloorResourceIndex);
                return mCurrentFloorResourceIndex;
            }
        }

        PwLog.p(TAG, "current floor resource index: " + mCurrentFloorResourceIndex);
        return mCurrentFloorResourceIndex;
    }

    void changeCurrentFloorResource(int newZoomLevel) {
        PwLog.p(TAG, "Change current floor resource");
        final int currentResourceIndex = mCurrentFloorResourceIndex;
        // This call already updates mCurrentFloorResourceIndex, before the picture for it is known
        // to exist.
        final int potentialResourceIndex = setCurrentFloorResourceByZoomLevel(newZoomLevel);
        PwLog.p(TAG, "change current floor new potential index: " + potentialResourceIndex);
        if (currentResourceIndex != potentialResourceIndex) {
            final Picture activeImage = getActiveImage();
            PwLog.p(TAG,"Change current floor resource image is: " + activeImage);
            // If the new resource is not loaded and nothing lower is loaded, the current picture
            // stays while the index already points at the new resource. loadImage's onPostExecute
            // applies the picture later.
            if (activeImage != null) {
                mActivePicture = activeImage;
                setImageDrawable(new PictureDrawable(mActivePicture), false);
            }
        }
    }

    private void setZoomLevel(int currentZoomLevel, int newZoomLevel) {
        if (mOnMapViewStateChangedListener != null) {
            mOnMapViewStateChangedListener.onZoomLevelChange(currentZoomLevel, newZoomLevel);
        }

        changeCurrentFloorResource(newZoomLevel);
    }

    /** See {@link OnStateChangeListener} in {@link PhotoView}. */
    @Override
    public void onZoomLevelChange(int currentZoomLevel, int newZoomLevel) {
        if (mOnMapViewStateChangedListener != null) {
            mOnMapViewStateChangedListener.onZoomLevelChange(currentZoomLevel, newZoomLevel);
        }

        changeCurrentFloorResource(newZoomLevel);
    }

    /**
     * Sets a custom centerpoint. The default custom point that the map centers is the
     * center of the View.
     *
     * @param x The  custom x value.
     * @param y The custom y value.
     */
    public void setCenterPoint(float x, float y) {
        // Given in view coordinates. The flag keeps onMeasure from overwriting this point.
        mCenterPoint.x = x;
        mCenterPoint.y = y;
        mCustomCenterPoint = true;
    }

    /**
     * Before an attacher exists the point is left unchanged, at (0, 0) if never set, but the
     * custom flag is still cleared. Example: a 960 x 640 view gives (480, 320).
     */
    public void clearCenterPoint() {
        if (mPhotoViewAttacher != null) {
            final ImageView imageView = mPhotoViewAttacher.getImageView();
            if (imageView != null) {
                mCenterPoint.x = (float)imageView.getMeasuredWidth() / 2;
                mCenterPoint.y = (float)imageView.getMeasuredHeight() / 2;
            }
        }

        mCustomCenterPoint = false;
    }

    /**
     * Centers and zooms to the point in the map after converting it from
     * mobile MSE 3D coordinates to the specific map's x,y coordinate space. The
     * selection will be centered in the draw space. Use this method only if you
     * only have an MSE 3D point to use.
     *
     * @param msePoint The in point in 3D MSE mobile coordinates.
     * @param coordinateSpace The coordinate space used to convert the point.
     * @param zoomLevel The zoom level to zoom to.
     */
    public void centerToPointInMSE(PointF msePoint, PwCoordinateSpace coordinateSpace, int zoomLevel) {
        if (msePoint != null
                && coordinateSpace != null
                && mPhotoViewAttacher != null) {
            PointF mapPoint = new PointF(msePoint.x, msePoint.y);
            //Convert from 3D MSE coordinates to {2D map, screen} coordinates.
            mapPoint.x = coordinateSpace.convertX(mapPoint.x);
            mapPoint.y = coordinateSpace.convertY(mapPoint.y);
            // After conversion the point is relative to the image's top-left; this shifts it into
            // view coordinates for the attacher.
            normalizePointInMap(mapPoint);

            mPhotoViewAttacher.centerImage(mapPoint.x, mapPoint.y, getScale(zoomLevel), mCenterPoint.x, mCenterPoint.y);
        }
    }

    /**
     * Defers to {@link #centerToPointInMSE(android.graphics.PointF, com.dorvofen.mapping.model.PwCoordinateSpace, int)} using the current
     * zoom level as a parameter.
     */
    public void centerToPointInMSE(PointF msePoint, PwCoordinateSpace coordinateSpace) {
        if (msePoint != null
                && coordinateSpace != null) {
            centerToPointInMSE(msePoint, coordinateSpace, getCurrentZoomLevel());
        }
    }

    /**
     * Centers the map on the current center point, which may be a custom center point.
     */
    public void center() {
        center(getCurrentZoomLevel());
    }

    public void center(int zoomLevel) {
        // Requires an attacher, which exists only after resetImage has run.
        mPhotoViewAttacher.centerImage(mCenterPoint.x, mCenterPoint.y);
    }

    public void centerToPOI(PwPoint poi) {
        centerToPOI(poi, getCurrentZoomLevel());
    }

    /**
     * Centers and zooms to the given {@link PwPoint} on the current floor.
     *
     * @param poi The coordinates to center on.
     * @param zoomLevel The scale to zoom to
     */
    public void centerToPOI(PwPoint poi, int zoomLevel) {
        if (poi != null && mPwBuildingData != null) {
            //Grab the current floor.
            PwFloor floor = mPwBuildingData.getFloors().isEmpty() ? null : mPwBuildingData.getFloors().get(mCurrentFloorIndex);

            if (floor != null) {
                PwCoordinateSpace coordinateSpace = floor.getCoordinateSpace();
                if (coordinateSpace != null) {
                    centerToPointInMSE(new PointF(poi.x, poi.y), coordinateSpace, zoomLevel);
                }
            }
        }
    }

    /**
     * Centers and zooms to the {@link android.graphics.PointF}.
     *
     * @param mapPoint                The point to focus (scaled and centered).
     * @param zoomLevel The zoom level to zoom to.
     */
    public void centerToPointInMap(PointF mapPoint, int zoomLevel) {
        // Modifies the caller's point in place by adding the image offset, so a reused point
        // drifts by that offset on each call. Requires an attacher.
        if (mapPoint != null) {
            normalizePointInMap(mapPoint);
            mPhotoViewAttacher.centerImage(mapPoint.x, mapPoint.y, getScale(zoomLevel), mCenterPoint.x, mCenterPoint.y);
        }
    }

    /**
     * Defers to {@link #centerToPointInMap(android.graphics.PointF, int)} using the current
     * zoom level as a parameter.
     */
    public void centerToPointInMap(PointF mapPoint) {
        centerToPointInMap(mapPoint, getCurrentZoomLevel());
    }

    /**
     * Converts image-relative coordinates to view coordinates, the inverse of buildPoints.
     * Example: (480, 250) with mDrawRect at (0, 50) becomes (480, 300). Without mDrawRect the
     * point is left unchanged.
     */
    void normalizePointInMap(PointF mapPoint) {
        if (mapPoint != null) {
            normalizeXPointInMap(mapPoint);
            normalizeYPointInMap(mapPoint);
        }
    }

    void normalizeXPointInMap(PointF mapPoint) {
        if (mapPoint != null
                && mDrawRect != null) {
            mapPoint.x += mDrawRect.left;
        }
    }

    void normalizeYPointInMap(PointF mapPoint) {
        if (mapPoint != null
                && mDrawRect != null) {
            mapPoint.y += mDrawRect.top;
        }
    }

    /**
     * Use this method only if you are enclosing map in a scrolling view, like
     * a {@link android.widget.ScrollView}, {@link android.widget.HorizontalScrollView}, etc.
     *
     * @param ignoreBounds Whether the scaling of the image should be able to fill the whole View of the map.
     */
    public void setIgnoreBounds(boolean ignoreBounds) {
        //We can't guarantee that the photoview has been created yet, so capture this setting for later use (see #resetImage).
        mIgnoreBounds = ignoreBounds;

        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.setIgnoreBounds(ignoreBounds);
        }
    }

    /**
     * @return Whether the scaling of the image should be able to fill the whole View of the map.
     */
    public boolean isIgnoreBounds() {
        return mIgnoreBounds;
    }

    /**
     * Sets the map to display one floor <i>up</i> relative to the current active floor.
     * <br/><br/>
     * Example: If the current floor is set to 001, calling this method sets the map to display floor 002.
     *
     * @return The index of the closest floor up from the one currently set. i.e. if the current floor is index 1, it will return the index of the next floor up. -1 if there is no next floor.
     */
    public int goUpOneFloor() {
        final int nextIndex = getNextFloorIndex();
        int returnIndex = -1;

        if (nextIndex != -1) {
            // May return the previous index when the new floor's image is not loaded yet; see
            // setCurrentFloorByIndex.
            returnIndex = setCurrentFloorByIndex(nextIndex);
        }

        return returnIndex;
    }

    /**
     * Sets the map to display one floor <i>down</i> relative to the current active floor.
     * <br/><br/>
     * Example: If the current floor is set to 001, calling this method sets the map to display floor 000.
     *
     * @return The index of the closest floor down from the one currently set. i.e. if the current floor is index 1, it will return the index of the next floor down. -1 if there is no previous floor.
     */
    public int goDownOneFloor() {
        final int previousIndex = getPreviousFloorIndex();
        int returnIndex = -1;

        if (previousIndex != -1) {
            returnIndex = setCurrentFloorByIndex(previousIndex);
        }

        return returnIndex;
    }

    int setCurrentFloorByIndex(PwBuilding pwBuilding, int floorIndex) {
        assert pwBuilding != null;
        final int numFloors = pwBuilding.getFloors().size();

        //Just in case this is out of whack
        if (floorIndex < 0) {
            floorIndex = 0;
        } else if (floorIndex >= numFloors) {
            floorIndex = numFloors - 1;
        }

        int currentFloorIndex = -1;
        //Don't bother doing anything if they're the same
        if (mCurrentFloorIndex == floorIndex) {
            currentFloorIndex = mCurrentFloorIndex;
        } else {
            final int oldFloor = mCurrentFloorIndex;

            mCurrentFloorIndex = floorIndex;
            // Each floor starts at its first resource; zoom changes pick other resources
            // afterwards.
            mCurrentFloorResourceIndex = 0;

            if (mOnMapViewStateChangedListener != null) {
                mOnMapViewStateChangedListener.onFloorChange(oldFloor, mCurrentFloorIndex);
            }

            currentFloorIndex = mCurrentFloorIndex;
        }

        return currentFloorIndex;
    }

    /**
     * Returns the index for the next floor in the positive sequence (if it exists).
     *
     * @return The index for the next floor. -1 if an error occured or there is no next floor.
     */
    public int getNextFloorIndex() {
        return mPwBuildingData == null ? -1 : getNextFloorIndex(mPwBuildingData);
    }

    int getNextFloorIndex(PwBuilding buildingData) {
        assert buildingData != null;
        int potentialNextFloor = mCurrentFloorIndex + 1;
        final ArrayList<PwFloor> floors = buildingData.getFloors();

        if (floors == null
                || floors.isEmpty()) {
            return -1;
        }

        if (potentialNextFloor >= floors.size()) {
            return -1;
        } else {
            return potentialNextFloor;
        }
    }

    /**
     * Returns the index for the previous floor. (if it exists)
     *
     * @return The index for the previous floor. -1 if an error occurred or there is no previous floor.
     */
    public int getPreviousFloorIndex() {
        return mPwBuildingData == null ? -1 : getPreviousFloorIndex(mPwBuildingData);
    }

    int getPreviousFloorIndex(PwBuilding buildingData) {
        assert buildingData != null;
        // Only the lower bound is checked; the floor list is not consulted.
        int potentialPrevFloor = mCurrentFloorIndex - 1;

        if (potentialPrevFloor < 0) {
            return -1;
        } else {
            return potentialPrevFloor;
        }
    }

    /**
     * Use this to reset the display of the current {@link PwFloor} after a
     * change of data or basic state change. You probably don't even need to
     * call this.
     */
    public void resetCurrentFloor() {
        // Does nothing while no picture is active.
        resetImage(mActivePicture);
        requestLayout();
    }

    /**
     * Adds a layer to be drawn on top of the map. A {@link PwMarkerLayer} is added after all other
     * layers; any other layer is drawn below the internal POI layer.
     *
     * @param layer the layer to be drawn on top of the map.
     */
    public void addLayer(PwMapViewLayer layer) {
        // Example: starting from [POI], adding A gives [A, POI]; adding marker M gives [A, POI,
        // M]; adding B gives [A, B, POI, M]. After onDestroy the list is null, and the layer is
        // neither stored nor created.
        if (mOtherLayers != null) {
            //PwMarkerLayer is special - should always be drawn on top of any other layers that aren't PwMarkerLayers
            final int poiLayerPos = mOtherLayers.indexOf(mPOILayer);
            if (layer instanceof PwMarkerLayer
                    || poiLayerPos == -1) {
                mOtherLayers.add(layer);
            } else {
                mOtherLayers.add(poiLayerPos, layer);
            }

            // Layers added before onCreate receive a null saved state.
            layer.onCreate(mSavedInstanceState, this);
            requestLayout();
        }
    }

    /**
     * Removes a layer from being drawn on top of the map.
     *
     * @param layer the layer to remove.
     * @return True if the layer was removed.
     */
    public boolean removeLayer(PwMapViewLayer layer) {
        boolean removed = false;

        if (layer != null) {
            // onDestroy is called on the layer even when it is not in the list. After onDestroy of
            // the view this method returns true.
            layer.onDestroy();
            removed = mOtherLayers == null ? true : mOtherLayers.remove(layer);
            if (removed) {
                requestLayout();
            }
        }

        return removed;
    }

    /*
     * Returns the list of all the other {@link PwMapViewLayer}s being drawn in this {@link PwMapView}.
     */
    ArrayList<PwMapViewLayer> getOtherLayers() {
        return mOtherLayers;
    }

    /**
     * Set the listener for POI click events.
     *
     * @param l The {@link PwOnPOIClickListener} implementer to be given POI click event callbacks.
     */
    public void setOnPOIClickListener(PwOnPOIClickListener l) {
        // mPOILayer is null in edit mode and after onDestroy.
        mPOILayer.setOnPOIClickListener(l);
    }

    /**
     * Removes the listener for POI click events.
     */
    public void removeOnPOIClickListener() {
        mPOILayer.removeOnPOIClickListener();
    }

    /**
     * Sets the list of {@link PwPoint} objects to be drawn on top of the
     * {@link PwMapView}.
     *
     * @param pointsList The list of POIs. Must not be <code>null</code>.
     * @throws java.lang.IllegalArgumentException if <code>null</code> is passed in as the list.
     */
    public void setPOIList(final List<PwPoint> pointsList) {
        if (pointsList == null) {
            throw new IllegalArgumentException("Cannot set null POI list");
        }
        if (mPOILayer != null) {
            mPOILayer.setPOIList(pointsList);
            requestLayout();
        }
    }

    /**
     * Returns the current POI list displayed atop the map. May be empty or
     * <code>null</code>.
     *
     * @return The current list of POIs displayed on the map.
     */
    public List<PwPoint> getPOIList() {
        return mPOILayer == null ? null : mPOILayer.getPOIList();
    }

    /**
     * Call this in your {@link android.app.Activity}'s {@link android.app.Activity#onCreate(Bundle)}
     * method to start up a {@link PwMapView}.
     *
     * @param activity The {@link android.app.Activity} that is using this {@link PwMapView}.
     * @param savedInstanceState The previously saved state. May be <code>null</code>.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        assert activity != null;
        PwLog.d(TAG, "in onCreate");

        // Kept so that layers added later via addLayer receive the same state.
        mSavedInstanceState = savedInstanceState;

        mActivePicture = null;
        if (mPwBuildingData != null) {
            mPwBuildingData.nullifyImages();
        }
        if (savedInstanceState != null) {
            // Restored indices are not range-checked here; getActiveImage clamps only the floor
            // index.
            mCurrentFloorIndex = savedInstanceState.getInt(_CURRENT_FLOOR_INDEX, 0);
            mCurrentFloorResourceIndex = savedInstanceState.getInt(_CURRENT_FLOOR_RESOURCE_INDEX, 0);
        }

        if (mOtherLayers != null) {
            for (PwMapViewLayer layer : mOtherLayers) {
                layer.onCreate(savedInstanceState, this);
            }
        }

        requestLayout();
    }

    /**
     * Call this from your {@link android.app.Activity}'s {@link android.app.Activity#onSaveInstanceState(Bundle)}
     * method to persist state for a {@link PwMapView}.
     *
     * @param outstate The {@link Bundle} that will be passed back to
     *         {@link android.app.Activity#onCreate(Bundle)} on next start of the
     *         {@link android.app.Activity} that is using the {@link PwMapView}.
     */
    public void onSaveInstanceState(Bundle outstate) {
        // Keys must match those read in onCreate.
        outstate.putInt(_CURRENT_FLOOR_INDEX, mCurrentFloorIndex);
        outstate.putInt(_CURRENT_FLOOR_RESOURCE_INDEX, mCurrentFloorResourceIndex);

        if (mOtherLayers != null) {
            for (PwMapViewLayer layer : mOtherLayers) {
                layer.onSaveInstanceState(outstate);
            }
        }
    }

    /**
     * Call this from your {@link android.app.Activity}'s {@link android.app.Activity#onLowMemory()}
     * method to help alleviate low memory situations.
     */
    @SuppressWarnings("deprecation")
	public void onLowMemory() {
        if (mPwBuildingData != null) {
            //Iterate over the pwbuilding data and get rid of the images.
            final ArrayList<PwFloor> floors = mPwBuildingData.getFloors();
            int numFloors = 0;

            if (floors != null && !floors.isEmpty()) {
                numFloors = floors.size();
            }

            PwFloor floor;
            for (int i = 0; i < numFloors; i++) {
                // The current floor keeps its images so the visible map does not go blank. Other
                // floors are loaded again when they are visited.
                if (i != mCurrentFloorIndex) {
                    floor = floors.get(i);

                    if (floor != null) {
                        floor.nullifyImages();
                    }
                }
            }

            //Notify all the extra layers that we want them to clean up what they can.
            if (mOtherLayers != null) {
                for (PwMapViewLayer layer : mOtherLayers) {
                    layer.onLowMemory();
                }
            }
        }
    }


    /**
     * Call this from your {@link android.app.Activity}'s {@link android.app.Activity#onDestroy()}
     * method to release the resources held by the {@link PwMapView}.
     */
    @SuppressWarnings("deprecation")
	public void onDestroy(Activity activity) {
        assert activity != null;

        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.cleanup();
        }

        // Later loads see mPwBuildingData as null and finish without touching the model.
        mOnMapViewStateChangedListener = null;

        if (mOtherLayers != null) {
            for (PwMapViewLayer layer : mOtherLayers) {
                layer.onDestroy();
            }
            mOtherLayers.clear();
        }

        if (mPwBuildingData != null) {
            mPwBuildingData.nullifyImages();
        }

        mActivePicture = null;
        mPOILayer = null;
        mOtherLayers = null;
        mPwBuildingData = null;
    }

	/**
     * No-op method that is only here to override {@link PhotoView#setOnMatrixChangeListener(uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener)}.
     */
    @Override
    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
    	//No-op
    }

	/**
     * No-op method. Use {@link #setOnMapTouchListener(android.view.View.OnTouchListener)}. <br/>
     * <br/>
     * PwMapView has its own event handler to catch events and requires developers to implement a
     * {@link android.view.View.OnTouchListener} for custom touch handling.
     */
    @Override
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
    	//No-op
    }

	/**
     * No-op method. Use {@link #setOnMapTouchListener(android.view.View.OnTouchListener)}.<br/>
     * <br/>
     * PwMapView has its own event handler to catch events and requires developers to implement a
     * {@link android.view.View.OnTouchListener} for custom touch handling.
     */
    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
    	//No-op
    }
}
