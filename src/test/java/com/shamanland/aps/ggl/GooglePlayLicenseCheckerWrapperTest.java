/*
 * Runs Google Play licensing checks against licensing services that Robolectric binds for the
 * licensing action in package com.android.vending. The wrapper reports its result as a LiveData
 * Pair, filled after the checker's work on a single-thread scheduled executor is handed back
 * through a main-looper HandlerExecutor. The tests poll until the Pair is set. Three cases are
 * covered: a refusing service gives (false, false), an answer whose signature does not verify is
 * refused by a LicenseChecker called directly, and a service that cannot be bound gives (false,
 * true).
 */
package com.shamanland.aps.ggl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.vending.licensing.LicensingServiceStandIn;
import com.shamanland.common.utils.HandlerExecutor;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.privatescreenshots.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLicenseCheckerWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Setting the package makes this intent match the component registered for binding in each
     * test.
     */
    private final Intent service = new Intent(LicensingServiceStandIn.SERVICE).setPackage("com.android.vending");

    private Pair<?, ?> check(GooglePlayLicenseCheckerWrapper wrapper) throws Exception {
        wrapper.getValid();
        // Up to 300 rounds of 10 ms, about three seconds, pumping the main looper so results
        // posted from the executor arrive; it returns null if none does.
        for (int i = 0; i < 300 && wrapper.getValid().getValue() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return (Pair<?, ?>) wrapper.getValid().getValue();
    }

    private GooglePlayLicenseCheckerWrapper wrapper() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The same LazyRef goes to both the checker and the wrapper, so both use one executor
        // thread.
        LazyRef<ScheduledExecutorService> executorRef = new LazyRef<>(() -> executor);
        // The checker verifies answers with the key from BuildConfig.GP_PUBLIC_KEY.
        LicenseChecker checker = new LicenseChecker(app, executorRef, new Policy(), BuildConfig.GP_PUBLIC_KEY);
        return new GooglePlayLicenseCheckerWrapper(new LazyRef<>(() -> checker), executorRef,
                new LazyRef<>(() -> HandlerExecutor.fromHandler(new Handler(Looper.getMainLooper()))));
    }

    @Test
    public void theServiceRefusesAndTheAppIsNotValid() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
        GooglePlayLicenseCheckerWrapper wrapper = wrapper();

        assertEquals(Pair.create(false, false), check(wrapper));
        // isValid(true) agrees with the refused result.
        assertFalse(wrapper.isValid(true));
    }

    @Test
    public void anAnswerWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        LicenseChecker checker = new LicenseChecker(app, new LazyRef<>(() -> executor), new Policy(), BuildConfig.GP_PUBLIC_KEY);
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // The callback runs on the executor thread and adds each result to a blocking queue that
        // the test thread reads.
        checker.setCallback(results::add);

        executor.execute(checker::checkAccess);
        Integer result = null;
        for (int i = 0; i < 300 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            // Each round pumps the main looper, then waits up to 10 ms for a result, for about
            // three seconds in all.
            result = results.poll(10, TimeUnit.MILLISECONDS);
        }
        // The result holds two values: the top 16 bits must equal this number, and the low 16 bits
        // must equal the hash code of Policy.DISALLOW_ACCESS.
        assertEquals(11866, result >>> 16);
        assertEquals(Policy.DISALLOW_ACCESS.hashCode(), result & 0xFFFF);
    }

    @Test
    public void anUnboundServiceAnswersWithTheServiceError() throws Exception {
        // Robolectric is told that binding for this action fails, so no service ever connects.
        shadowOf(app).declareActionUnbindable(service.getAction());

        assertEquals(Pair.create(false, true), check(wrapper()));
    }
}
