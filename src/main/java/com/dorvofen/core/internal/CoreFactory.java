package com.dorvofen.core.internal;

/**
 * Creates the core's helpers, and holds the test mode in which the cme requests answer a given
 * response (a String body, or an exception to throw when not successful) instead of calling a server.
 */
public final class CoreFactory {

    private static final CoreFactory INSTANCE = new CoreFactory();
    private static final Connectivity CONNECTIVITY = new Connectivity();

    private volatile boolean mTestEnabled;
    private volatile Boolean mTestServerIsSuccess;
    private volatile Object mTestServerResponse;

    private CoreFactory() {
    }

    public static CoreFactory getInstance() {
        return INSTANCE;
    }

    public static Cryptor createCryptor() {
        return new Cryptor();
    }

    public static Connectivity getConnectivity() {
        return CONNECTIVITY;
    }

    /**
     * Turns the test mode on with the given outcome and response.
     */
    public void enableTest(Boolean isSuccess, Object response) {
        mTestServerIsSuccess = isSuccess;
        mTestServerResponse = response;
        mTestEnabled = true;
    }

    public void disableTest() {
        mTestEnabled = false;
        mTestServerIsSuccess = null;
        mTestServerResponse = null;
    }

    public boolean isTestEnabled() {
        return mTestEnabled;
    }

    public Boolean getTestServerIsSuccess() {
        return mTestServerIsSuccess;
    }

    public Object getTestServerResponse() {
        return mTestServerResponse;
    }
}
