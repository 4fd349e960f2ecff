package com.shamanland.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.gms.common.wrappers.Wrappers;

import java.lang.reflect.Field;

public class PackageManagerWrapperX extends PackageManagerWrapper {
    private final Context context;

    private Client client = new Client();

    public PackageManagerWrapperX(Context context) {
        super(context);
        this.context = context;
    }

    public static void inject(Context context, Client client) {
        try {
            Object instance = null;
            Field wrapperField = null;

            for (Field field : Wrappers.class.getDeclaredFields()) {
                field.setAccessible(true);

                if (Wrappers.class.equals(field.getType())) {
                    instance = field.get(null);
                } else if (PackageManagerWrapper.class.equals(field.getType())) {
                    wrapperField = field;
                }
            }

            if (instance != null && wrapperField != null) {
                PackageManagerWrapperX wrapper = new PackageManagerWrapperX(context);
                wrapper.client = client;
                wrapperField.set(instance, wrapper);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = super.getApplicationInfo(packageName, flags);

        if (context.getPackageName().equals(packageName)) {
            if (info.metaData != null) {
                client.onGetApplicationInfo(info.metaData);
            }
        }

        return info;
    }

    public static class Client {
        public void onGetApplicationInfo(Bundle metaData) {
            // called with the app's own manifest meta-data
        }
    }
}
