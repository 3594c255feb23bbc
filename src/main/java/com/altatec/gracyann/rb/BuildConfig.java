package com.altatec.gracyann.rb;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
