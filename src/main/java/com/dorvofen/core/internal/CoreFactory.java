/*
 * Singleton that hands out the core's helpers: a fresh Cryptor on every call, and one Connectivity
 * shared by all callers for the life of the process. Its test switches always report off, with no
 * canned outcome or response, so callers that read them take the real server path.
 */
package com.dorvofen.core.internal;

/**
 * Creates the core's helpers. The test mode that the cme requests read (a canned response instead of
 * a server call) is off in the app.
 */
public final class CoreFactory {

    private static final CoreFactory INSTANCE = new CoreFactory();
    private static final Connectivity CONNECTIVITY = new Connectivity();

    private CoreFactory() {
    }

    public static CoreFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Cryptor has no fields, so a new instance per call costs nothing in shared state.
     */
    public static Cryptor createCryptor() {
        return new Cryptor();
    }

    public static Connectivity getConnectivity() {
        return CONNECTIVITY;
    }

    public boolean isTestEnabled() {
        return false;
    }

    public Boolean getTestServerIsSuccess() {
        return null;
    }

    public Object getTestServerResponse() {
        return null;
    }
}
