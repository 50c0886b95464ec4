/*
 * Reads the core's DEBUG flag and analytics base URL once, at class initialisation, from a
 * class-path properties file.
 */
package com.dorvofen.core;

import java.util.Properties;

/**
 * Settings of the core, read from com/dorvofen/core/config.properties.
 */
public final class Config {
    /**
     * Whether debugging output (stack traces, private log lines, image debug marks) is shown.
     */
    public static final boolean DEBUG;
    /**
     * The base URL of the analytics server; events are posted to its "/events".
     */
    public static final String BASE_ANALYTICS_URL;

    static {
        Properties prop = new Properties();
        try {
            prop.load(Config.class.getClassLoader().getResourceAsStream("com/dorvofen/core/config.properties"));
            // parseBoolean is true only for "true" in any letter case. A missing key or any other
            // text leaves DEBUG false.
            DEBUG = Boolean.parseBoolean(prop.getProperty("DEBUG"));
            BASE_ANALYTICS_URL = prop.getProperty("BASE_ANALYTICS_URL");
        } catch (Exception e) {
            // Any failure, including a missing resource that makes load throw, aborts class
            // initialisation, and every later read of Config then fails.
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }

    private Config() {
    }
}
