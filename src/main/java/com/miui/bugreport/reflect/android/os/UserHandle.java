/*
 * Empty ReflectClass subclass constructed with a null class and instance.
 */
package com.miui.bugreport.reflect.android.os;

import com.miui.bugreport.reflect.ReflectClass;

public class UserHandle extends ReflectClass {
	protected UserHandle() {
		super(null, null);
	}
}
