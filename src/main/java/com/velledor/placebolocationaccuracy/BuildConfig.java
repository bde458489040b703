package com.velledor.placebolocationaccuracy;

/**
 * Automatic build-time config.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velledor.placebolocationaccuracy";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1.0";
}
