package com.welridex.quba.and.en;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
