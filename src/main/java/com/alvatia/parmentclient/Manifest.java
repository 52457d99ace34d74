/*
 * Holds the JPush message permission name as a constant in nested class permission.
 */
package com.alvatia.parmentclient;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.alvatia.parmentclient.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
