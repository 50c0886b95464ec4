package com.google.android.gms.maps;

/**
 * Stand-in for a Play services camera move (the stand-in map has no camera).
 */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
