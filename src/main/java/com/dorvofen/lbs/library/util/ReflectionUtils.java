/*
 * Reflection helper for calling a method only when it exists.
 */
package com.dorvofen.lbs.library.util;

import java.lang.reflect.Method;

/**
 * Calls methods that may be missing on the running platform.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * Invokes the public no-argument method of that name on the target; returns its result, or
     * null when the method is missing or fails.
     */
    public static Object tryInvoke(Object target, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included, that take no
            // arguments.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception e) {
            return null;
        }
    }
}
