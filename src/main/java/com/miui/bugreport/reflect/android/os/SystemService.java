package com.miui.bugreport.reflect.android.os;

import com.miui.bugreport.reflect.ReflectClass;

public class SystemService extends ReflectClass {
	protected SystemService() {
		super(null, null);
	}

	/**
	 * Static call, so no instance is needed; forName runs on every call.
	 */
	public static void start(String service) {
		ReflectClass.invokeStatic(ReflectClass.forName("android.os.SystemService"), Void.class, "start",
				new Class<?>[] { String.class }, service);
	}
}
