package com.dorvofen.cme;

import java.io.InputStream;
import java.util.Properties;

/**
 * This class holds the configuration of the CME module. It contains
 * environment details, SDK version, and core version requirements.
 */
final class Config {
    /**
     * The environment that the app will be using.
     */
    public static final String ENVIRONMENT;

    /**
     * The version of the module SDK.
     */
    public static final String SDK_VERSION;

    /**
    * The version of core required.
    */
    protected static final String CORE_REQUIRED_VERSION;

    /**
     * The URL base to append endpoint paths to in order to form a full URL.
     */
    protected static final String BASE_URL;

    static {
        // Runs once when the class loads. Values come from com/dorvofen/cme/config.properties on
        // the classpath. A key missing from the file leaves its field null.
        Properties prop = new Properties();
        try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/cme/config.properties")) {
            prop.load(in);

            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            CORE_REQUIRED_VERSION = prop.getProperty("coreReq");
            BASE_URL = prop.getProperty("baseUrl");
        } catch (Exception e) {
            // A missing resource or a read error aborts class initialisation. The first use of
            // Config then throws ExceptionInInitializerError, and later uses throw
            // NoClassDefFoundError.
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }
}
