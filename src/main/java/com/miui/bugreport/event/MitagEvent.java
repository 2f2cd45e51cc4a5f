/*
 * Immutable holder carrying a single tag string, set once at construction.
 */
package com.miui.bugreport.event;

public class MitagEvent {
    public final String tag;

    public MitagEvent(String tag) {
        this.tag = tag;
    }
}
