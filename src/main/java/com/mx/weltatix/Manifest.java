/*
 * Declares the permission name string for this package's push messages.
 */
package com.mx.weltatix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mx.weltatix.permission.JPUSH_MESSAGE";
    }
}
