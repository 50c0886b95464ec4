/*
 * Immutable id and name of a schema. Other keys in the object are ignored, and a missing id or
 * name leaves that field null.
 */
package com.dorvofen.cme.models;

import org.json.JSONObject;

/**
 * A content schema (the definition of a kind of content): {"id", "name", ...}.
 */
public class PwSchema {
    private final String mId;
    private final String mName;

    public PwSchema(final JSONObject json) {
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
