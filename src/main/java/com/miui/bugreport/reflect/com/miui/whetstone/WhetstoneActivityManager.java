package com.miui.bugreport.reflect.com.miui.whetstone;

import com.miui.bugreport.reflect.ReflectClass;

public class WhetstoneActivityManager extends ReflectClass {
	public static void promoteLevel(int level) {
		invoke(loadClass(miuiFw, "com.miui.whetstone.WhetstoneActivityManager"),
				"promoteApplicationLevel", new Class<?>[]{ int.class }, level);
	}

	public static void releaseLevel() {
		// The target takes no arguments, so it gets null parameter types and an empty argument
		// array.
		invoke(loadClass(miuiFw, "com.miui.whetstone.WhetstoneActivityManager"),
				"releaseApplicationPromoteLevel", null, new Object[0]);
	}

	protected WhetstoneActivityManager() {
		super(null, null);
	}
}
