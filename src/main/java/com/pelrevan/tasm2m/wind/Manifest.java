/*
 * Holds permission names as string constants: a maps-receive permission and external storage read.
 */
package com.pelrevan.tasm2m.wind;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.pelrevan.tasm2m.wind.permission.MAPS_RECEIVE";
        public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    }
}
