/*
 * Empty ReflectClass subclass whose only constructor passes null for both class and instance.
 */
package com.miui.bugreport.reflect.android.os;

import com.miui.bugreport.reflect.ReflectClass;

public class SELinux extends ReflectClass {
	protected SELinux() {
		super(null, null);
	}
}
