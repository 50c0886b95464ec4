/*
 * Immutable page numbers read from a pagination object. optInt yields 0 for a missing or
 * non-numeric key, so {"totalPages": 3} gives page 0 of 3.
 */
package com.dorvofen.cme.models;

import org.json.JSONObject;

/**
 * The "pagination" block of a reply: {"currentPage", "totalPages"} (1-based). A null block
 * gives page 0 of 0.
 */
public class PwPagination {
    private final int mCurrentPage;
    private final int mTotalPages;

    public PwPagination(final JSONObject json) {
        mCurrentPage = json == null ? 0 : json.optInt("currentPage");
        mTotalPages = json == null ? 0 : json.optInt("totalPages");
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getTotalPages() {
        return mTotalPages;
    }
}
