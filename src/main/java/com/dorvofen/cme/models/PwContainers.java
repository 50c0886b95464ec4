/*
 * Mutable holder filled through setters: the parsed container list and the reply text it came
 * from. Both stay null until set, and the list reference is kept as given.
 */
package com.dorvofen.cme.models;

import java.util.List;

/**
 * The containers of a GET /containers reply, with the raw reply.
 */
public class PwContainers {
    private List<PwContainer> mContainers;
    private String mServerResponse;

    public List<PwContainer> getContainers() {
        return mContainers;
    }

    public void setContainers(final List<PwContainer> containers) {
        mContainers = containers;
    }

    public String getServerResponse() {
        return mServerResponse;
    }

    public void setServerResponse(final String serverResponse) {
        mServerResponse = serverResponse;
    }
}
