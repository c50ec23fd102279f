/*
 * Holds this app's permission name strings, reachable as Manifest.permission fields.
 */
package com.lorvara.livetv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telverel.alvobex.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    }
}
