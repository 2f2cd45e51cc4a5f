/*
 * Builds an android.app.NotificationChannel by reflection and wraps it in a ReflectClass, so its
 * setters can be called without compiling against that class. create looks up the public
 * constructor taking (String, CharSequence, int). Each reflective failure is logged as a warning,
 * and the wrapper is still returned, holding a null instance.
 */
package com.miui.bugreport.reflect.android.app;

import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.miui.bugreport.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.lang.reflect.InvocationTargetException;

public class NotificationChannel extends ReflectClass {
	protected NotificationChannel(Class<?> clazz, Object instance) {
		super(clazz, instance);
	}

	public static NotificationChannel create(String id, CharSequence name, int importance) {
		Class<?> clazz = forName("android.app.NotificationChannel");
		Object instance = null;
		try {
			instance = clazz.getConstructor(String.class, CharSequence.class, int.class).newInstance(id, name,
					importance);
		} catch (NoSuchMethodException e) {
			Log.warning("ReflectClass", "NotificationChannel", e);
		} catch (IllegalAccessException e) {
			Log.warning("ReflectClass", "NotificationChannel", e);
		} catch (InstantiationException e) {
			Log.warning("ReflectClass", "NotificationChannel", e);
		} catch (InvocationTargetException e) {
			Log.warning("ReflectClass", "NotificationChannel", e);
		}

		return new NotificationChannel(clazz, instance);
	}

	public void setSound(Uri uri, AudioAttributes aa) {
		// setSound is only attempted on API level 26 or higher; on lower levels the call does
		// nothing.
		if (Build.VERSION.SDK_INT >= 26) {
			invoke(instance, "setSound", new Class<?>[] { Uri.class, AudioAttributes.class }, uri, aa);
		}
	}
}
