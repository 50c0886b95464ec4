/*
 * Loads the alerts module's server URLs, environment and version strings once, from a class-path
 * properties resource, when the class is first used.
 */
package com.dorvofen.alerts;

import java.util.Properties;

/**
 * Settings of the alerts module, read from com/dorvofen/alerts/config.properties.
 */
final class Config {
    /**
     * The alerts server (registrations, subscriptions).
     */
    static final String BASE_URL;

    /**
     * The store of the apps' alerts files (gcmsettings.json, subscription groups, alert data).
     */
    static final String S3_URL;

    static final String ENVIRONMENT;
    static final String SDK_VERSION;
    static final String CORE_REQUIRED_VERSION;

    static {
        Properties prop = new Properties();
        try {
            // A missing resource makes getResourceAsStream return null, so load throws. Every
            // failure becomes a RuntimeException that aborts class initialisation, and later uses
            // of Config fail too. A key absent from the file leaves its field null.
            prop.load(Config.class.getClassLoader().getResourceAsStream("com/dorvofen/alerts/config.properties"));
            BASE_URL = prop.getProperty("baseUrl");
            S3_URL = prop.getProperty("s3Url");
            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            CORE_REQUIRED_VERSION = prop.getProperty("coreReq");
        } catch (Exception e) {
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }
}
