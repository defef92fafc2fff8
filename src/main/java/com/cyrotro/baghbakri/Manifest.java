/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package com.cyrotro.baghbakri;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyrotro.baghbakri.permission.C2D_MESSAGE";
    }
}
