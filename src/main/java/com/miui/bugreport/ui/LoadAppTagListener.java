/*
 * An empty interface with no methods or constants.
 */
package com.miui.bugreport.ui;

public interface LoadAppTagListener {
}
