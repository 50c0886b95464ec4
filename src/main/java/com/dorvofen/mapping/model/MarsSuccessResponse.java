/*
 * Holds a registration reply as two parts, a data part with the hashed address and an error part
 * with code and message; data has no setter here, while error can also be set from code.
 */
package com.dorvofen.mapping.model;

import java.io.Serializable;

/**
 * Answer of the MARS device registration: the hashed mac address on success, or an error.
 */
public class MarsSuccessResponse {

    private Data data;

    private Error error;

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /** Put in a broadcast as an extra, so it is Serializable. */
    public static class Data implements Serializable {

        private String hashedMACAddress;

        public String getHashedMACAddress() {
            return hashedMACAddress;
        }
    }

    /**
     * An inner, non-static class: creating one needs an enclosing reply, as in reply.new
     * Error(code, message).
     */
    public class Error {

        private final int code;

        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
