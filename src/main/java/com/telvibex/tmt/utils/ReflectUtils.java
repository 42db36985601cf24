package com.telvibex.tmt.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads private fields and calls hidden methods by name.
 */
public final class ReflectUtils {

    private ReflectUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The value of the field fieldName declared by clazz (not by its super classes) on obj.
     * A missing field or a refused access is thrown to the caller.
     */
    public static Object getReflectionFieldObject(Object obj, Class<?> clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /** Calls the no-argument method methodName on obj; see the four-argument form. */
    public static Object performMethod(Object obj, String methodName) {
        return performMethod(obj, methodName, new Class[0], new Object[0]);
    }

    /**
     * Calls methodName with the given parameter types and arguments on obj, public or not,
     * declared by its class or a super class. Returns the method's result, or null for a void
     * method or when the method is missing or fails.
     */
    public static Object performMethod(Object obj, String methodName, Class[] parameterTypes, Object[] args) {
        if (obj == null || methodName == null) {
            return null;
        }
        try {
            Method method = findMethod(obj.getClass(), methodName, parameterTypes);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Method findMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            // not public: look through the declared methods of the class and its parents
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // try the super class
            }
        }
        return null;
    }
}
