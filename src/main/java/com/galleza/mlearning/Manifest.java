/*
 * Exposes one custom permission name, qualified by the app's package, as a string constant.
 */
package com.galleza.mlearning;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galleza.mlearning.permission.C2D_MESSAGE";
    }
}
