/*
 * Carries a venue's guid and active flag, read-only here: neither field has a setter.
 */
package com.dorvofen.mapping.model;

/**
 * A venue known to the mapping server (Gson model of GET /venues).
 */
public class PwVenue {

    private String guid;

    private boolean isActive;

    public String getGuid() {
        return guid;
    }

    public boolean isActive() {
        return isActive;
    }
}
