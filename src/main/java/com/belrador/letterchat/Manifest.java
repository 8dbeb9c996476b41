/*
 * Holds the permission string C2D_MESSAGE, named under the app's own package.
 */
package com.belrador.letterchat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belrador.letterchat.permission.C2D_MESSAGE";
    }
}
