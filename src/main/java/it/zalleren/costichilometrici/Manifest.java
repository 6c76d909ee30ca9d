/*
 * Declares a single permission name string inside a nested permission class.
 */
package it.zalleren.costichilometrici;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.example.costichilometrici.permission.C2D_MESSAGE";
    }
}
