/*
 * Declares the permission name string for this package's push messages.
 */
package com.mx.mellevex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mx.mellevex.permission.JPUSH_MESSAGE";
    }
}
