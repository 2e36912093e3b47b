package com.weldalin.jobseeker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.weldalin.jobseeker";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 200300001;
    public static final String VERSION_NAME = "2.3.0";
}
