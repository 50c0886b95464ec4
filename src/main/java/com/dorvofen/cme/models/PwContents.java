/*
 * Mutable result of one content page: the raw JSONArray of items, the PwPagination, a hasNext flag
 * and the reply text. Each field is set separately by whoever parses the reply. Nothing here
 * derives hasNext from the pagination, so callers see whatever the setter stored. Unset objects
 * stay null, and hasNext defaults to false.
 */
package com.dorvofen.cme.models;

import org.json.JSONArray;

/**
 * One page of content items (the "data" array of a GET /content reply), its pagination and
 * whether a next page exists.
 */
public class PwContents {
    private JSONArray mContents;
    private PwPagination mPagination;
    private boolean mHasNext;
    private String mServerResponse;

    public JSONArray getContents() {
        return mContents;
    }

    public void setContents(final JSONArray contents) {
        mContents = contents;
    }

    public PwPagination getPagination() {
        return mPagination;
    }

    public void setPagination(final PwPagination pagination) {
        mPagination = pagination;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    public void setHasNext(final boolean hasNext) {
        mHasNext = hasNext;
    }

    public String getServerResponse() {
        return mServerResponse;
    }

    public void setServerResponse(final String serverResponse) {
        mServerResponse = serverResponse;
    }
}
