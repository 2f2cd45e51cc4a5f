/*
 * Same receiver behavior under a second class name; adds nothing.
 */
package com.miui.modemlog;

public class ModemLogGeneratorExported extends ModemLogGenerator {}
