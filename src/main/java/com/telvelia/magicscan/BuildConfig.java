package com.telvelia.magicscan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
