/*
 * Toggles protection of the current process. If miui.process.ProcessManager resolves, its static
 * protectCurrentProcess is called with the flag. Otherwise it falls back to
 * WhetstoneActivityManager, promoting to level 2 when enabling and releasing the level when
 * disabling.
 */
package com.miui.bugreport.reflect.miui.process;

import com.miui.bugreport.reflect.ReflectClass;
import com.miui.bugreport.reflect.com.miui.whetstone.WhetstoneActivityManager;
import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class ProcessManager extends ReflectClass {
	public static void protectProcess(boolean enable) {
		Class<?> clazz = forName(BaseConstants.cloudServiceInstalled, "miui.process.ProcessManager");
		if (clazz == null) {
			if (enable) {
				WhetstoneActivityManager.promoteLevel(2);
			} else {
				WhetstoneActivityManager.releaseLevel();
			}
		} else {
			invokeStatic(clazz, Void.class, "protectCurrentProcess", new Class<?>[] { boolean.class }, enable);
		}
	}

	protected ProcessManager() {
		super(null, null);
	}
}
