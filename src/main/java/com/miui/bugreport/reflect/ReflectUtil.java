/*
 * Static helpers that call public methods and read public fields by name through Java reflection.
 * Instance calls resolve the method on the object's runtime class and all go through
 * invokeMethodFrom, while static calls look the method up on a given class and invoke it with a
 * null receiver. Every lookup uses getMethod or getField, so only public members, inherited ones
 * included, are found.
 */
package com.miui.bugreport.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

	public static <T> T invokeMethodAs(Object object, Class<T> returnType, String methodName,
			Class<?> params[], Object... args) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// returnType only fixes T for the caller and is never read, so the cast is unchecked and a
		// mismatch fails later at the caller.
		return (T) invokeMethodFrom(object, methodName, object.getClass(), params, args);
	}

	public static Object invokeMethod(Object object, String methodName, Class<?> params[],
			Object... args) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		return invokeMethodFrom(object, methodName, object.getClass(), params, args);
	}

	public static Object invokeMethodFrom(Object object, String methodName, Class<?> clazz,
			Class<?> params[], Object... args) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method method = clazz.getMethod(methodName, params);				
		// Reflection exceptions such as NoSuchMethodException and InvocationTargetException are
		// not caught here and reach the caller unchanged.
		method.setAccessible(true);
		return method.invoke(object, args);
	}
	
	public static <T> T invokeStaticAs(Class<?> clazz,Class<T> returnType, String methodName,
			Class<?> params[], Object... args) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method method = clazz.getMethod(methodName, params);		
		method.setAccessible(true);
		return (T) method.invoke(null, args);
	}
	
	public static Object invokeStatic(Class<?> clazz, String methodName,
			Class<?> params[], Object... args) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method method = clazz.getMethod(methodName, params);		
		method.setAccessible(true);
		return method.invoke(null, args);
	}
	
	public static Object getField2(Object object, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		// A name with no matching public field on the runtime class throws NoSuchFieldException.
		Field field = object.getClass().getField(fieldName);
		field.setAccessible(true);
		return field.get(object);
	}
}
