/*
 * A Gson factory that, for any type with @NonNullField fields, wraps the normal adapter. Writes
 * pass straight through. Reads run the normal adapter and then replace each annotated field left
 * null with an empty value. The annotated fields, inherited ones included, are found once per
 * type, when Gson asks for that type's adapter.
 */
package com.xiaomi.miui.feedback.sdk.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * After Gson reads an object, each of its @NonNullField fields that is still null gets an empty
 * value: an empty list or map, an empty string, or a new instance of the field's class.
 */
public class NonNullFieldFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final List<Field> fields = new ArrayList<>();
        // Walks up from the declared class to just below Object, so annotated fields of
        // superclasses are filled too. Static fields are skipped because they belong to no read
        // object.
        for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(NonNullField.class) && !Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets fillIfNull read and write private fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        if (fields.isEmpty()) {
            // Returning null tells Gson this factory does not handle the type, so types without
            // annotated fields keep their ordinary adapter at no cost.
            return null;
        }
        // getDelegateAdapter skips this factory, so the read below reaches the adapter Gson would
        // otherwise use rather than recursing into this one.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                // A JSON null reads as a null object, and there is nothing to fill then.
                if (value != null) {
                    for (Field field : fields) {
                        fillIfNull(value, field);
                    }
                }
                return value;
            }
        };
    }

    private static void fillIfNull(Object target, Field field) throws IOException {
        try {
            if (field.get(target) != null) {
                return;
            }
            Class<?> fieldType = field.getType();
            Object empty;
            // isAssignableFrom picks by the declared field type: List, Collection or Object fields
            // get an ArrayList, and Map fields get a HashMap. A primitive field never gets here,
            // because its boxed value is never null.
            if (fieldType.isAssignableFrom(ArrayList.class)) {
                empty = new ArrayList<>();
            } else if (fieldType.isAssignableFrom(HashMap.class)) {
                empty = new HashMap<>();
            } else if (fieldType == String.class) {
                empty = "";
            } else {
                // Any other class needs a no-arg constructor reachable by reflection. An interface
                // such as Set has none, and that failure is rethrown below as an IOException, so
                // the whole read fails.
                empty = fieldType.getDeclaredConstructor().newInstance();
            }
            field.set(target, empty);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot fill non-null field " + field.getName(), e);
        }
    }
}
