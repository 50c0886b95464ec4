/*
 * Single no-argument callback, invoked through onLoad.
 */
package com.dorvofen.mapping;

public interface PwOnMapLoadCompleteListener {
    public void onLoad();
}
