package com.dorletec.mid.launcher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
