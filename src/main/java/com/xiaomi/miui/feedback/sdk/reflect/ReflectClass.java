/*
 * Reflection helpers that look up classes and call methods by name, turning every failure into a
 * logged warning and a null result. The typed and untyped calls go through ReflectUtil with
 * explicit parameter types. The untyped static variant instead matches a public method against the
 * runtime types of its arguments. A null result therefore means either a failure or a method that
 * returned null or nothing.
 */
package com.xiaomi.miui.feedback.sdk.reflect;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.lang.reflect.Method;

/**
 * Base of the reflection wrappers: a class with an optional instance of it. Every lookup or call
 * that fails is logged and gives null, so callers fall back on a device without the hidden API.
 */
public class ReflectClass {
    private static final String TAG = "ReflectClass";

    /**
     * Protected so that subclasses call through the wrapped class and, when it is non-null, the
     * instance.
     */
    protected final Class<?> clazz;
    protected final Object instance;

    protected ReflectClass(Class<?> clazz, Object instance) {
        this.clazz = clazz;
        this.instance = instance;
    }

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.warning(TAG, "Class not found: " + className);
            return null;
        }
    }

    public static <T> T invokeStatic(Class<?> cls, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return ReflectUtil.callStaticTyped(cls, returnType, methodName, parameterTypes, args);
        } catch (Exception e) {
            Log.warning(TAG, "Failed to invoke static " + methodName, e);
            return null;
        }
    }

    /** Finds the public static method by name and by the runtime types of the arguments. */
    public static Object invokeStatic(Class<?> cls, String methodName, Object... args) {
        try {
            // invoke gets a null receiver, so only static methods succeed. A mismatch found only
            // at invoke time, such as a wrong primitive argument, lands in the catch.
            return findMethod(cls, methodName, args).invoke(null, args);
        } catch (Exception e) {
            Log.warning(TAG, "Failed to invoke static " + methodName, e);
            return null;
        }
    }

    public static Object invoke(Object object, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return ReflectUtil.callInstance(object, methodName, parameterTypes, args);
        } catch (Exception e) {
            Log.warning(TAG, "Failed to invoke " + methodName, e);
            return null;
        }
    }

    public static <T> T invokeForType(Object object, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return ReflectUtil.callInstanceTyped(object, returnType, methodName, parameterTypes, args);
        } catch (Exception e) {
            Log.warning(TAG, "Failed to invoke " + methodName, e);
            return null;
        }
    }

    private static Method findMethod(Class<?> cls, String methodName, Object[] args) throws NoSuchMethodException {
        // getMethods lists public methods, inherited ones included, in no fixed order. With
        // several overloads that fit, whichever comes first is used.
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(methodName) || types.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < types.length && matches; i++) {
                // A null argument fits any reference parameter but no primitive one. A non-null
                // argument fits a primitive parameter without a type check, so passing "x" for an
                // int matches here and then fails at invoke.
                matches = args[i] == null ? !types[i].isPrimitive() : types[i].isPrimitive() || types[i].isInstance(args[i]);
            }
            if (matches) {
                return method;
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
