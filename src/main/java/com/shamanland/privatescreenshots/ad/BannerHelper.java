package com.shamanland.privatescreenshots.ad;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.shamanland.ad.AdConfigManager;
import com.shamanland.ad.AdsInitializer;
import com.shamanland.ad.BannerView;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.lang.Function2;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;
import com.shamanland.privatescreenshots.componentlocator.ComponentLocator;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerHelper implements BannerView.Helper {
    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static void init() {
        if (initialized.compareAndSet(false, true)) {
            BannerView.setHelper(new BannerHelper());
        }
    }

    @Override
    public LazyRef<AdsInitializer> getAdsInitializer(Context ctx) {
        return ComponentLocator.getInstance(ctx).getAdsInitializer();
    }

    @Override
    public Function1<String, AdRequest> getAdRequestFactory() {
        return (networkExtras) -> {
            return new AdRequest.Builder().build();
        };
    }

    @Override
    public Function2<Context, String, String> getAdUnitResolver() {
        return (context, name) -> {
            AdConfigManager manager = ComponentLocator.getInstance(Utils.notNull(context)).getAdConfigManager().get();
            return manager.getBannerId(Utils.notNull(name));
        };
    }
}
