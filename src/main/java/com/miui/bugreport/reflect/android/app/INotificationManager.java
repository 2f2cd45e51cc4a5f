/*
 * Empty ReflectClass subclass whose protected constructor passes a null class and instance.
 */
package com.miui.bugreport.reflect.android.app;

import com.miui.bugreport.reflect.ReflectClass;

public class INotificationManager extends ReflectClass {
	protected INotificationManager() {
		super(null, null);
	}
}
