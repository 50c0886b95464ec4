/*
 * Mutable holder for a flat list of structure nodes and the reply text. setStructures keeps the
 * given list reference, and both fields are null until their setters run.
 */
package com.dorvofen.cme.models;

import java.util.List;

/**
 * Every node of a container's structure trees, flattened by CMEImp, with the raw reply.
 */
public class PwStructures {
    private List<PwStructure> mStructures;
    private String mServerResponse;

    public List<PwStructure> getStructures() {
        return mStructures;
    }

    public void setStructures(final List<PwStructure> structures) {
        mStructures = structures;
    }

    public String getServerResponse() {
        return mServerResponse;
    }

    public void setServerResponse(final String serverResponse) {
        mServerResponse = serverResponse;
    }
}
