/*
 * Checked exception that ServerUtilities.post throws when the body could not be encrypted.
 */
package com.dorvofen.core.exceptions;

/**
 * A body could not be encrypted.
 */
public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }
}
