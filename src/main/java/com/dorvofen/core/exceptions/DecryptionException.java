/*
 * Checked exception with a message only, for a response that failed decryption.
 */
package com.dorvofen.core.exceptions;

/**
 * A response could not be decrypted.
 */
public class DecryptionException extends Exception {

    public DecryptionException(String message) {
        super(message);
    }
}
