package com.alvatia.parmentclient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
