package com.dorvofen.mapping;

import java.io.InputStream;
import java.util.Properties;

/**
 * Helper class for holding values which determine behavior of the module.
 *
 */
public final class Config {
    /**
     * The environment for which the module is configured.
     */
    public static final String ENVIRONMENT;
    /**
     * The version of the SDK.
     */
    public static final String SDK_VERSION;
    /**
     * The version of the core that this module requires.
     */
    public static final String CORE_REQUIRED_VERSION;
    /**
     * The base mapping url.
     */
    public static final String BASE_MAPPING_URL;
    /**
     * The base mars url.
     */
    static final String BASE_MARS_URL;
    /**
     * The base location URL.
     */
    public static final String BASE_LOCATION_URL;
    /**
     * The base URL for the map icon service.
     */
    public static final String BASE_ICON_URL;

    static {
        // read config variables from localy defined config.properties file
        Properties prop = new Properties();
        // If the resource is missing, getResourceAsStream returns null and Properties.load throws,
        // so class initialization fails. A key that is absent leaves its field null without an
        // error.
        try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/mapping/config.properties")) {
            prop.load(in);
            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            CORE_REQUIRED_VERSION = prop.getProperty("coreReq");
            BASE_MAPPING_URL = prop.getProperty("baseMappingUrl");
            BASE_MARS_URL = prop.getProperty("baseMarsUrl");
            BASE_LOCATION_URL = prop.getProperty("baseLocationUrl");
            BASE_ICON_URL = prop.getProperty("baseIconUrl");
        } catch (Exception e) {
            // Rethrowing, instead of only logging, keeps every static final field definitely
            // assigned. Any later use of Config fails at class initialization.
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }
}
