/*
 * Reflection helpers that load classes by name and call methods, turning every failure into a null
 * result instead of an exception. loadClass keeps each loaded class behind a soft reference keyed
 * by name. The string-based static call resolves its class there, the class-based one finds a
 * declared method, and both end in invokeMethod with a null receiver.
 */
package com.shamanland.reflect;

import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public abstract class ReflectUtils {
    /**
     * Boxed types of the eight primitives, plus Void.
     */
    private static final Set wrapper = new HashSet();

    static {
        wrapper.add(Boolean.class);
        wrapper.add(Character.class);
        wrapper.add(Byte.class);
        wrapper.add(Short.class);
        wrapper.add(Integer.class);
        wrapper.add(Long.class);
        wrapper.add(Float.class);
        wrapper.add(Double.class);
        wrapper.add(Void.class);
    }

    /**
     * Starts as a copy of wrapper and then gains String, BigInteger and BigDecimal, so it depends
     * on the block above having run first.
     */
    private static final Set immutable = new HashSet(wrapper);

    static {
        immutable.add(String.class);
        immutable.add(BigInteger.class);
        immutable.add(BigDecimal.class);
    }

    @Nullable
    public static Object invokeMethod(@Nullable Method method, @Nullable Object object, @Nullable Object... params) {
        if (method == null) {
            return null;
        }

        try {
            // setAccessible allows calls to non-public methods. Any failure returns null,
            // including an exception thrown by the target itself. A void method also returns null,
            // so null alone does not tell which happened.
            method.setAccessible(true);
            return method.invoke(object, params);
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    public static Object invokeStaticMethod(@Nullable Class target, @Nullable String method, @Nullable Class[] types,
                                            @Nullable Object[] params) {
        if (target == null) {
            return null;
        }
        if (method == null) {
            return null;
        }
        if (types == null) {
            return null;
        }
        if (params == null) {
            return null;
        }

        try {
            // getDeclaredMethod only sees methods declared on target itself, not inherited ones; a
            // missing method yields null.
            return invokeStaticMethod(target.getDeclaredMethod(method, types), params);
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    public static Object invokeStaticMethod(@Nullable String target, @Nullable String method, @Nullable Class[] types,
                                            @Nullable Object[] params) {
        if (target == null) {
            return null;
        }
        if (method == null) {
            return null;
        }
        if (types == null) {
            return null;
        }
        if (params == null) {
            return null;
        }

        // An unknown class name makes loadClass return null, which the Class overload then turns
        // into null.
        return invokeStaticMethod(loadClass(target), method, types, params);
    }

    @Nullable
    public static Object invokeStaticMethod(@Nullable Method method, @Nullable Object... params) {
        return invokeMethod(method, null, params);
    }

    @Nullable
    public static Class loadClass(@Nullable String name) {
        if (name == null) {
            return null;
        }

        Class result = null;

        SoftReference reference = (SoftReference) cache.get(name);
        if (reference != null) {
            // The garbage collector may have cleared the entry, which gives null and forces a
            // fresh Class.forName below.
            result = (Class) reference.get();
        }

        if (result == null) {
            try {
                result = Class.forName(name);
                // Failed lookups are never cached, so an unknown name is retried on every call.
                cache.put(name, new SoftReference(result));
            } catch (Throwable t) {
            }
        }

        return result;
    }

    private static final Map cache = new HashMap();
}
