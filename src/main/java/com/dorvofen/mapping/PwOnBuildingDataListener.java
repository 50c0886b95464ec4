package com.dorvofen.mapping;

import com.dorvofen.mapping.model.PwBuilding;

/**
 * This interface is a callback that returns the {@link com.dorvofen.mapping.model.PwBuilding} object
 * when Building data is successfully retrieved.
 * Calling client needs to implement this interface to handle the successfull retrieval.
 * Method invoking this interface will automatically pass {@link com.dorvofen.mapping.model.PwBuilding} object
 * as parameter for  {@link #onSuccess(PwBuilding)} method.
 *
 *
 */
public interface PwOnBuildingDataListener {
    /**
     * @param pwBuilding {@link com.dorvofen.mapping.model.PwBuilding} object, or null when the load failed
     */
    public void onSuccess(final PwBuilding pwBuilding);
}
