package com.fenmevo.paperlesssign;

/**
 * Build constants of the signing library module.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fenmevo.paperlesssign";
    public static final String BUILD_TYPE = "release";
}
