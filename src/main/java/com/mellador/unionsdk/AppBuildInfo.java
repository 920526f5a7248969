/*
 * Holds fixed build constants for a release build with no flavor, version code 2 named 1.0.1, and
 * debugging off.
 */
package com.mellador.unionsdk;

public final class AppBuildInfo {
    public static final String APPLICATION_ID = "com.mellador.unionsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    public static final boolean DEBUG = false;
}
