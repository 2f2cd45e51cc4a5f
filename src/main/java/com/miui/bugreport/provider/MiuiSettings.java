/*
 * Empty holder class with an empty nested System class.
 */
package com.miui.bugreport.provider;

public class MiuiSettings {
    public static class System {
    }
}
