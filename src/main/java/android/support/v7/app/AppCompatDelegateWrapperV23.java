/*
 * Extends the V23 delegate with the same catch-and-report handling as the other wrappers. Every
 * getPanelState call overwrites the stored id, flag and result; if doInvalidatePanelMenu throws,
 * the stored values become a Crashlytics log line, the exception is reported, and an
 * "error_panel_menu" analytics event is sent, with the exception swallowed.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.shamanland.analytics.Analytics;

public class AppCompatDelegateWrapperV23 extends AppCompatDelegateImplV23 {
    private Context context;

    private int lastCallGetPanelStateFeatureId;
    private boolean lastCallGetPanelStateRequired;
    private AppCompatDelegateImplV9.PanelFeatureState lastCallGetPanelStateResult;

    AppCompatDelegateWrapperV23(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
        this.context = context;
    }

    @Override
    void doInvalidatePanelMenu(int featureId) {
        try {
            super.doInvalidatePanelMenu(featureId);
            // The stored id and flag are left as they are, so a later failure before any new
            // getPanelState call reports them alongside a null result.
            lastCallGetPanelStateResult = null;
        } catch (Exception e) {
            Crashlytics.log(AppCompatDelegateWrapper.messageForGetPanelState(lastCallGetPanelStateFeatureId, lastCallGetPanelStateRequired, lastCallGetPanelStateResult));
            Crashlytics.logException(e);

            Analytics.getInstance(context).logEvent("error_panel_menu");
        }
    }

    @Override
    protected AppCompatDelegateImplV9.PanelFeatureState getPanelState(int featureId, boolean required) {
        AppCompatDelegateImplV9.PanelFeatureState result = super.getPanelState(featureId, required);
        lastCallGetPanelStateFeatureId = featureId;
        lastCallGetPanelStateRequired = required;
        lastCallGetPanelStateResult = result;

        return result;
    }
}
