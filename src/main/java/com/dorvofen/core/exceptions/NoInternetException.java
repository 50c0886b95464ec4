/*
 * Checked exception that server requests throw before connecting, when no active network is
 * connected.
 */
package com.dorvofen.core.exceptions;

/**
 * A request was not made because the device is offline.
 */
public class NoInternetException extends Exception {

    public NoInternetException(String message) {
        super(message);
    }
}
