/*
 * Lazily created, synchronized singleton of AnalyticsModule. The private constructor makes
 * getInstance the only way to obtain it.
 */
package com.dorvofen.analytics;

/**
 * The analytics module the app installs.
 */
public final class PwAnalyticsModule extends AnalyticsModule {
    private static PwAnalyticsModule mInstance;

    private PwAnalyticsModule() {
    }

    public static synchronized PwAnalyticsModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwAnalyticsModule();
        }
        return mInstance;
    }
}
