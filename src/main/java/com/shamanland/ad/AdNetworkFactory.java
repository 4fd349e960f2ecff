/*
 * Builds an ad network by reflectively calling a named static method of a named class, passing a
 * Context.
 */
package com.shamanland.ad;

import android.content.Context;

import com.shamanland.reflect.ReflectUtils;

public abstract class AdNetworkFactory {
    public static AdNetwork create(
            final Context context,
            final String providerClass,
            final String methodName
    ) {
        // Any result that is not an AdNetwork, null included, is replaced by a NoAdNetwork, so
        // callers get a network instead of null.
        final Object o = ReflectUtils.invokeStaticMethod(
                providerClass,
                methodName,
                new Class<?>[]{Context.class},
                new Object[]{context}
        );

        if (o instanceof AdNetwork) {
            return (AdNetwork) o;
        }

        return new NoAdNetwork();
    }
}
