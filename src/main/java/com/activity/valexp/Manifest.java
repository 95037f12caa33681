/*
 * Holds the fully qualified names of the app's two custom permissions as string constants.
 */
package com.activity.valexp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.activity.valexp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE=
                "com.activity.valexp.permission.MAPS_RECEIVE";
    }
}
