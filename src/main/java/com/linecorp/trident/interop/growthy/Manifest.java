/*
 * Holds the same C2D_MESSAGE permission string as the other Manifest classes.
 */
package com.linecorp.trident.interop.growthy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.linecorp.LGBOR.permission.C2D_MESSAGE";
    }
}
