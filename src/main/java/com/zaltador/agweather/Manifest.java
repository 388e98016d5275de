package com.zaltador.agweather;

/**
 * Permission constants of the application.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application package for C2DM messages.
         */
        public static final String C2D_MESSAGE="com.zaltador.agweather.permission.C2D_MESSAGE";
    }

}
