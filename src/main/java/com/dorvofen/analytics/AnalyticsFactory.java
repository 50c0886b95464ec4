/*
 * Eager singleton holding the one AnalyticsCache. Every caller therefore shares the same cache
 * object and the lock its synchronized methods use.
 */
package com.dorvofen.analytics;

/**
 * Holds the analytics event cache.
 */
final class AnalyticsFactory {
    private static final AnalyticsFactory sInstance = new AnalyticsFactory();
    private final AnalyticsCache mAnalyticsCache = new AnalyticsCache();

    static AnalyticsFactory getInstance() {
        return sInstance;
    }

    AnalyticsCache getAnalyticsCache() {
        return mAnalyticsCache;
    }
}
