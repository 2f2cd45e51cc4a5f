/*
 * Gets an object from miui.mqsas.sdk.MQSEventManagerDelegate through its static getInstance method
 * and asks it to dump a heap report. create returns a wrapper in every case; if the class cannot
 * be resolved, both class and instance stay null.
 */
package com.miui.bugreport.reflect.miui.frameworks;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.BaseConstants;

public class MQSEventManagerDelegate extends ReflectClass {
	protected MQSEventManagerDelegate(Class<?> clazz, Object instance) {
		super(clazz, instance);
	}

	public static MQSEventManagerDelegate create() {
		Class<?> clazz = null;
		Object instance = null;
		String className = "miui.mqsas.sdk.MQSEventManagerDelegate";
		clazz = forName(BaseConstants.cloudServiceInstalled, className);
		if (clazz != null) {
			instance = invokeStatic(clazz, "getInstance");
			return new MQSEventManagerDelegate(clazz, instance);
		}
		return new MQSEventManagerDelegate(clazz, instance);
	}

	public String dumpHeap(String reportId) {
		// Without an instance, dumpHeap returns null instead of calling dumpHeapReport.
		if (instance != null) {
			return invokeForType(instance, String.class, "dumpHeapReport", new Class<?>[]{ String.class }, reportId);
		}
		return null;
	}
}
