/*
 * Empty holder class that declares no custom permission constants.
 */
package com.miui.bugreport;

public final class Manifest {
    public static final class permission {
    }
}
