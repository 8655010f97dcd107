/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package it.casa.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.casa.app.permission.C2D_MESSAGE";
    }
}
