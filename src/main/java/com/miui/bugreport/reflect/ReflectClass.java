/*
 * Adds to the sdk's reflection base a guarded class lookup, a public field read and accessors for
 * the wrapped class and instance. Failures in these lookups are logged or turned into null rather
 * than thrown.
 */
package com.miui.bugreport.reflect;

import com.xiaomi.miui.feedback.sdk.util.Log;

/**
 * The app's reflection wrappers: the sdk base (forName, invokeStatic, invoke, invokeForType, all
 * giving null on failure) plus the lookups only the app's wrappers use.
 */
public class ReflectClass extends com.xiaomi.miui.feedback.sdk.reflect.ReflectClass {
    private static final String TAG = "ReflectClass";

    protected ReflectClass(Class<?> clazz, Object instance) {
        super(clazz, instance);
    }

    /**
     * The class, or null without a lookup when available is false (the caller knows the framework
     * that holds it is absent) or when it cannot be found.
     */
    public static Class<?> forName(boolean available, String className) {
        return available ? forName(className) : null;
    }

    /**
     * The value of the public field fieldName of object, read through cls; null on failure.
     */
    public static Object getFieldValue(Class<?> cls, Object object, String fieldName) {
        // getField finds only public fields, inherited ones included. Any failure becomes a logged
        // null, whether the field is missing, the object has the wrong type, or the object is null
        // for an instance field.
        try {
            return cls.getField(fieldName).get(object);
        } catch (Exception e) {
            Log.warning(TAG, "Failed to get field " + fieldName, e);
            return null;
        }
    }

    /**
     * The instance handed to the constructor, so callers can pass the wrapped object on.
     */
    public Object getTarget() {
        return instance;
    }

    public Class<?> getTargetClass() {
        return clazz;
    }
}
