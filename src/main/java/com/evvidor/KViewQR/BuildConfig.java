package com.evvidor.KViewQR;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
