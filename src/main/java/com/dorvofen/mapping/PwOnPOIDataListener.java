package com.dorvofen.mapping;

import com.dorvofen.mapping.model.PwPoint;

import java.util.List;

/**
 * This interface is a callback that returns the {@link com.dorvofen.mapping.model.PwPoint} object
 * when POI data is successfully retrieved. Calling client needs to implement this interface
 * to handle the success. Method invoking this interface will automatically pass {@link com.dorvofen.mapping.model.PwPoint}
 * object as a parameter for  {@link #onSuccess(List) onSuccess} call.
 *
 */
public interface PwOnPOIDataListener {
    /**
     * pointList holds the building's points; POILayer keeps only isPOI entries on the current
     * floor level when drawing. It is null when the load failed.
     */
    public void onSuccess(List<PwPoint> pointList);
}
