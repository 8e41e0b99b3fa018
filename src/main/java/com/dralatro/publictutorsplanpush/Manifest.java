/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.dralatro.publictutorsplanpush;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dralatro.publictutorsplanpush.permission.JPUSH_MESSAGE";
    }
}
