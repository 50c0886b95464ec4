package com.dorvofen.analytics;

import java.io.InputStream;
import java.util.Properties;

/**
 * A static class for accessing the properties of the build.
 * 
 */
public final class Config {
    /**
     * The URL to interact with the server analytics portion.
     */
    protected static final String BASE_URL;

    /**
     * The environment the module is running.
     */
    protected static final String ENVIRONMENT;

    /**
     * The version of the Analytics SDK.
     */
    public static final String SDK_VERSION;

    protected static final String CORE_REQUIRED_VERSION;

    static {
        // Any failure below, including a missing properties file, is rethrown as RuntimeException,
        // so the first use of Config fails with ExceptionInInitializerError.
        Properties prop = new Properties();

        BASE_URL = com.dorvofen.core.Config.BASE_ANALYTICS_URL;

        try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/analytics/config.properties")) {
            prop.load(in);
            // A missing key leaves its field null rather than failing.
            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            CORE_REQUIRED_VERSION = prop.getProperty("coreReq");
        } catch (Exception e) {
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }
}
