/*
 * Keeps one instance of an AspectJ aspect, created in a static initializer. If creation throws,
 * the error is stored, and getInstance wraps it in a NoAspectBoundException.
 */
package com.xiaomi.miui.feedback.ui.aspectj;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AspectJ {
    public static AspectJ instance = null;
    private static Throwable initError;

    static {
        try {
            initInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    public static String getSimpleClassName(Class className) {
        return resolveSimpleName(className);
    }

    private static void initInstance() {
        instance = new AspectJ();
    }

    public static AspectJ getInstance() {
        if (null == instance) {
            throw new NoAspectBoundException("com.xiaomi.miui.feedback.ui.aspectj.AspectJ",
                    initError);
        }
        return instance;
    }


    /**
     * An anonymous class has an empty simple name, so this walks up to its enclosing class. For
     * example, an anonymous Runnable declared inside Foo yields "Foo".
     */
    private static String resolveSimpleName(Class<?> clazz) {
        if (clazz.isAnonymousClass()) {
            return resolveSimpleName(clazz.getEnclosingClass());
        }

        return clazz.getSimpleName();
    }
}
