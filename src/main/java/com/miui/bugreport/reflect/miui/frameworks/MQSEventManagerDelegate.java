package com.miui.bugreport.reflect.miui.frameworks;

import com.miui.bugreport.reflect.ReflectClass;

public class MQSEventManagerDelegate extends ReflectClass {
	protected MQSEventManagerDelegate(Class<?> clazz, Object instance) {
		super(clazz, instance);
	}

	/**
	 * Never returns null; if the class or singleton is missing, clazz or instance stays null.
	 */
	public static MQSEventManagerDelegate create() {
		Class<?> clazz = null;
		Object instance = null;
		String className = "miui.mqsas.sdk.MQSEventManagerDelegate";
		clazz = loadClass(ReflectClass.miuiFw, className);
		if (clazz != null) {
			instance = invoke(clazz, "getInstance");
			return new MQSEventManagerDelegate(clazz, instance);
		}
		return new MQSEventManagerDelegate(clazz, instance);
	}

	public String dumpHeap(String reportId) {
		// A null instance means no singleton was obtained, so this returns null without calling
		// through.
		if (instance != null) {
			return invokeAs(clazz, String.class, "dumpHeapReport", new Class<?>[]{ String.class }, reportId);
		}
		return null;
	}
}
