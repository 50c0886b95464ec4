/*
 * Immutable id and name read from a container JSON object. With a null default, a missing key
 * leaves that field null.
 */
package com.dorvofen.cme.models;

import org.json.JSONObject;

/**
 * A content container as the CME server returns it: {"id", "name"}.
 */
public class PwContainer {
    private final String mId;
    private final String mName;

    public PwContainer(final JSONObject json) {
        mId = json.optString("id", null);
        mName = json.optString("name", null);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
