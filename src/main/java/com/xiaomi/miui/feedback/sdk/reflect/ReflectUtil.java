/*
 * Invokes public methods by name through reflection, either on an instance or statically. The
 * instance variants look the method up on the object's runtime class unless callInstanceOn is
 * given a class. The typed variants only cast the result, so a wrong return type surfaces as a
 * ClassCastException where the value is used. Lookup and invocation exceptions propagate unchanged
 * to the caller.
 */
package com.xiaomi.miui.feedback.sdk.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static <T> T callInstanceTyped(Object object, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (T) callInstanceOn(object, methodName, object.getClass(), parameterTypes, args);
    }

    public static Object callInstance(Object object, String methodName, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return callInstanceOn(object, methodName, object.getClass(), parameterTypes, args);
    }

    public static Object callInstanceOn(Object object, String methodName, Class<?> cls, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones, so asking for a private
        // or protected method throws NoSuchMethodException despite the setAccessible call that
        // follows.
        Method method = cls.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (method.invoke(object, args));
    }

    public static <T> T callStaticTyped(Class<?> cls, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = cls.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        // A null receiver is what lets invoke call a static method; passing an instance method
        // here makes invoke throw NullPointerException.
        return (T) method.invoke(null, args);
    }

    public static Object callStatic(Class<?> cls, String methodName, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = cls.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (method.invoke(null, args));
    }
}
