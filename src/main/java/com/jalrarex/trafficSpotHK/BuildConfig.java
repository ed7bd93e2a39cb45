package com.jalrarex.trafficSpotHK;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
