// Stand-in for a Firebase Realtime Database snapshot, which no registry here serves: a copy of a
// node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The node as the given class: a stored number as Integer, a node of children as a plain
     * object made with its no-argument constructor, its fields set from the children of the same
     * names; null when the node is missing.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == Integer.class && value instanceof Number) return type.cast(((Number) value).intValue());
        if (!(value instanceof Map) || type.isInstance(value)) return type.cast(value);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    field = type.getDeclaredField((String) child.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, new DataSnapshot(child.getValue()).getValue(field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }
}
