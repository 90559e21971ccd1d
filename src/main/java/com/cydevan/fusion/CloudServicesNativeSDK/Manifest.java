package com.cydevan.fusion.CloudServicesNativeSDK;

/**
 * The app's manifest names, such as its permissions.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Compile-time constant that callers inline, so changing it requires recompiling every user.
         */
        public static final java.lang.String C2D_MESSAGE="com.cydevan.angrybirds.permission.C2D_MESSAGE";
    }
}
