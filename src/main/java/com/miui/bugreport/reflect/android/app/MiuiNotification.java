/*
 * Wraps an existing object as android.app.MiuiNotification, resolved through forName with the
 * BaseConstants.cloudServiceInstalled flag, and forwards setter calls to it through
 * ReflectClass.invoke.
 */
package com.miui.bugreport.reflect.android.app;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class MiuiNotification extends ReflectClass {
	public MiuiNotification(Object instance) {
		super(forName(BaseConstants.cloudServiceInstalled, "android.app.MiuiNotification"), instance);
	}

	public void setMessageCount(int messageCount) {
		invoke(instance, "setMessageCount", new Class<?>[] { int.class }, messageCount);
	}

	public MiuiNotification setEnableFloat(boolean enableFloat) {
		invoke(instance, "setEnableFloat", new Class<?>[] { boolean.class }, enableFloat);
		// Returns this so that calls can be chained.
		return this;
	}
}
