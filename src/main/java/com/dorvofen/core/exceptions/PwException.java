/*
 * Checked exception for a failed module call, carrying a numeric error code alongside the message
 * or the cause.
 */
package com.dorvofen.core.exceptions;

/**
 * A failure of a module call. The error code is -1 unless one is given.
 */
public class PwException extends Exception {

    private final int mErrorCode;

    public PwException(String message) {
        this(message, -1);
    }

    public PwException(Throwable cause) {
        super(cause);
        // A cause-only failure gets the same -1 default as the message-only constructor.
        mErrorCode = -1;
    }

    public PwException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
