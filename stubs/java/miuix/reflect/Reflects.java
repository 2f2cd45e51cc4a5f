package miuix.reflect;

import java.lang.reflect.Field;

/**
 * Stand-in for miuix's Reflects (outside SDK, not served by any registry): field look-up and
 * write through java.lang.reflect.
 */
public class Reflects {
    /**
     * Searches the class and then its superclasses; null when none declares the field.
     */
    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Try the superclass.
            }
        }
        return null;
    }

    public static void setFieldValue(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
