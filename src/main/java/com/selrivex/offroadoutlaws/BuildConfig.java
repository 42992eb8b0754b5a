package com.selrivex.offroadoutlaws;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.color.page.paint.pixel.number.happy";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 999999999;
    public static final String VERSION_NAME = "899.9999.9999";
}
