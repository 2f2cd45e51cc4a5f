/*
 * Calls the static setEnabled and isEnabled methods of android.provider.MiuiSettings$Privacy by
 * reflection. The nested class is named by its binary name with $ and is looked up again on each
 * call.
 */
package com.miui.bugreport.reflect.android.provider;

import android.content.Context;

import com.miui.bugreport.reflect.ReflectClass;

public class MiuiSettings {
	public static final class Privacy extends ReflectClass {
		protected Privacy() {
			super(null, null);
		}

		public static void setEnabled(Context context, String packageName, boolean enabled) {
			// The enabled argument is autoboxed into the varargs array and matched against the
			// boolean.class parameter type.
			invokeStatic(forName("android.provider.MiuiSettings$Privacy"), Void.class, "setEnabled", new Class<?>[] { Context.class,
					String.class, boolean.class }, context, packageName, enabled);
		}

		/**
		 * The result is unboxed, so a null from invokeStatic throws NullPointerException.
		 */
		public static boolean isEnabled(Context context, String packageName) {
			return invokeStatic(forName("android.provider.MiuiSettings$Privacy"), boolean.class, "isEnabled",
					new Class<?>[] { Context.class, String.class }, context, packageName);
		}

	}
}
