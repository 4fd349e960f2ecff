/*
 * Banner setup needs a Helper to be installed through setHelper before a view attaches. Each view
 * then requests at most one banner, on its first attach with a helper. It loads only after the
 * initializer's promise delivers, and it sizes the AdView from the display width in dp.
 */
package com.shamanland.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.lang.Function2;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;
import com.shamanland.crane.Crane;

/**
 * Banner container: once attached it waits for the ads SDK, resolves the unit named by its
 * android:tag through the app's helper and loads an anchored adaptive banner. A failure to set it
 * up is reported; on any failure, or when the request fails to load, no banner shows.
 */
public class BannerView extends FrameLayout {

    public interface Helper {
        LazyRef<AdsInitializer> getAdsInitializer(Context context);

        Function1<String, AdRequest> getAdRequestFactory();

        Function2<Context, String, String> getAdUnitResolver();
    }

    /**
     * Shared by every instance. A view attached while this is null stays empty but tries again on
     * its next attach, because requested is not set on that path.
     */
    private static Helper helper;

    public static void setHelper(Helper value) {
        helper = value;
    }

    /**
     * Set before the asynchronous load begins, so detaching and reattaching the same view never
     * starts a second banner.
     */
    private boolean requested;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Copied into a local so the deferred callback uses the helper seen at attach time, even
        // if setHelper replaces the field meanwhile.
        final Helper helper = BannerView.helper;
        if (requested || helper == null) {
            return;
        }
        requested = true;

        final LifecycleOwner owner = ForeverAliveLifecycleOwner.get();
        Promise.wrap(owner, helper.getAdsInitializer(getContext()).get().init()).once(owner, initialized -> {
            try {
                loadBanner(helper);
            } catch (Throwable e) {
                Crane.report(e);
                removeAllViews();
                setVisibility(View.GONE);
            }
            return null;
        });
    }

    private void loadBanner(Helper helper) {
        final Context context = getContext();
        // The view's tag from the layout names the unit. The resolver turns that name, with the
        // context, into the id the AdView is given.
        final String unitId = helper.getAdUnitResolver().call(context, (String) getTag());

        final float density = getResources().getDisplayMetrics().density;
        // Display width in dp. For example, 1080 px at density 3 gives 360.
        final int width = Math.round(getResources().getDisplayMetrics().widthPixels / density);
        // Height in dp for that width with both trailing arguments 0. The tests expect 50 at 320
        // dp and 63 at 400 dp in portrait.
        final int height = AdUtils.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width, 0, 0);

        final AdView adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                removeAllViews();
                setVisibility(View.GONE);
            }
        });
        // AdSize stays in dp, but the child's layout height must be in pixels. For example, 63 dp
        // at density 3 becomes 189 px.
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(height * density)));
        // The request factory is called with null.
        adView.loadAd(helper.getAdRequestFactory().call(null));
    }
}
