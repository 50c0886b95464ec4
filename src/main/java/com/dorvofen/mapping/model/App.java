/*
 * Holds a client id and a venue guid as an immutable pair of strings. Equality, the hash and the
 * text form are all built from those two strings.
 */
package com.dorvofen.mapping.model;

/**
 * Captures all of the items required for the 'app' section of a {@link com.dorvofen.mapping.model.MarsPayload}
 * instance.
 */
public class App {

    private final String clientId;

    private final String venueGuid;

    public App(String clientId, String venueGuid) {
        this.clientId = clientId;
        this.venueGuid = venueGuid;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if ((o == null) || (getClass() != o.getClass())) result = false;
            else {
                App app = (App) o;
                if (!clientId.equals(app.clientId) || !venueGuid.equals(app.venueGuid)) result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // This folds the hashes as 31 * clientId hash + venueGuid hash, the same two fields that
        // equals compares. Both fields are dereferenced here and in equals, so they must be
        // non-null.
        int result = clientId.hashCode();
        return 31 * result + venueGuid.hashCode();
    }

    @Override
    public String toString() {
        return "App{" + "clientId='" + clientId + '\'' + ", venueGuid='" + venueGuid + '\'' + '}';
    }
}
