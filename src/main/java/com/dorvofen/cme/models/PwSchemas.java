/*
 * Mutable holder for one schema listing: the parsed PwSchema list, its PwPagination and the reply
 * text. Setters keep the references they are given. getPagination returns null until setPagination
 * has been called.
 */
package com.dorvofen.cme.models;

import java.util.List;

/**
 * The schemas of a GET /schemas reply, with its pagination and the raw reply.
 */
public class PwSchemas {
    private List<PwSchema> mSchemas;
    private PwPagination mPagination;
    private String mServerResponse;

    public List<PwSchema> getSchemas() {
        return mSchemas;
    }

    public void setSchemas(final List<PwSchema> schemas) {
        mSchemas = schemas;
    }

    public PwPagination getPagination() {
        return mPagination;
    }

    public void setPagination(final PwPagination pagination) {
        mPagination = pagination;
    }

    public String getServerResponse() {
        return mServerResponse;
    }

    public void setServerResponse(final String serverResponse) {
        mServerResponse = serverResponse;
    }
}
