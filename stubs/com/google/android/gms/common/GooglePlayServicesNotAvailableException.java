package com.google.android.gms.common;

/**
 * Stand-in for the exception Play services throw when they are missing (the stand-ins never do).
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
