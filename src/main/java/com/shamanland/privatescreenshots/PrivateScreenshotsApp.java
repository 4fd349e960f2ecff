package com.shamanland.privatescreenshots;

import android.app.Application;

import com.shamanland.privatescreenshots.ad.BannerHelper;
import com.shamanland.remoteconfig.RemoteConfig;
import com.shamanland.toaster.Toaster;

public class PrivateScreenshotsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Toaster.init(this);
        BannerHelper.init();
        RemoteConfig.getInstance(this).fetchAndActivate();
    }
}
