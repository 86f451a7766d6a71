package com.mellara.common.util;

import java.lang.reflect.Field;

/**
 * Reads fields by name, private or inherited. Never throws: a missing field or one of another
 * type gives null or the given default.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    public static <T> T getField(Object target, String name, Class<T> type) {
        // A null target gives null instead of throwing.
        return target == null ? null : read(target.getClass(), target, name, type);
    }

    public static <T> T getStaticField(Class<?> owner, String name, Class<T> type) {
        // Field.get ignores the null target for a static field. For an instance field it throws,
        // so that field reads as null.
        return read(owner, null, name, type);
    }

    public static int getIntField(Object target, String name, int defaultValue) {
        // Field.get boxes an int field to Integer, so Integer.class matches it.
        Integer value = getField(target, name, Integer.class);
        return value != null ? value : defaultValue;
    }

    /** Looks the field up on {@code cls} and its superclasses; the nearest declaration wins. */
    private static <T> T read(Class<?> cls, Object target, String name, Class<T> type) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(target);
                // A field of another type ends the search with null; superclasses are not tried.
                return type.isInstance(value) ? type.cast(value) : null;
            } catch (NoSuchFieldException e) {
                // Try the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
