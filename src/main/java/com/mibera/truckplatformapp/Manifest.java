/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.mibera.truckplatformapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mibera.truckplatformapp.permission.JPUSH_MESSAGE";
    }
}
