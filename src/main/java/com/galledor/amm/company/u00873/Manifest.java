/*
 * String constants naming two custom permissions in the app's own package namespace.
 */
package com.galledor.amm.company.u00873;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galledor.amm.company.u00873.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.galledor.amm.company.u00873.permission.MAPS_RECEIVE";
    }
}
