package com.obrilio.dutyquick2dx4;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
