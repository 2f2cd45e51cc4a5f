/*
 * Static wrappers that reflectively call promoteApplicationLevel and
 * releaseApplicationPromoteLevel on com.miui.whetstone.WhetstoneActivityManager, looking the class
 * up again on each call.
 */
package com.miui.bugreport.reflect.com.miui.whetstone;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class WhetstoneActivityManager extends ReflectClass {
	public static void promoteLevel(int level) {
		invokeStatic(forName(BaseConstants.cloudServiceInstalled, "com.miui.whetstone.WhetstoneActivityManager"),
				Void.class, "promoteApplicationLevel", new Class<?>[]{ int.class }, level);
	}

	public static void releaseLevel() {
		invokeStatic(forName(BaseConstants.cloudServiceInstalled, "com.miui.whetstone.WhetstoneActivityManager"),
				Void.class, "releaseApplicationPromoteLevel", null, new Object[0]);
	}

	protected WhetstoneActivityManager() {
		super(null, null);
	}
}
