/*
 * Performs a license check by binding to the licensing service, sending it a random nonce with the
 * package name, and verifying the signed reply. checkAccess hands work to performCheckAccess on
 * the scheduled executor; once connected, checkLicense sends the request over the binder, and the
 * listener's reply goes to verifyLicense, which ends in handleResponse, handleApplicationError,
 * handleInvalidResponse or handleServiceConnectionError. Each outcome reaches the callback as one
 * int: policy-derived bits in the low 16 and a status code in the high 16. Connecting and replying
 * each race a 3-second timeout, with an AtomicBoolean letting only the first side act.
 */
package com.shamanland.aps.ggl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;
import com.shamanland.crane.Crane;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LicenseChecker {

    /**
     * Pieces of the service package name; the combined PACKAGE prefixes both binder interface
     * descriptors.
     */
    private static final String COM = new String(new char[]{'c', 'o', 'm'});
    private static final String ANDROID = new String(new char[]{'a', 'n', 'd', 'r', 'o', 'i', 'd'});
    private static final String VENDING = new String(new char[]{'v', 'e', 'n', 'd', 'i', 'n', 'g'});
    private static final String LICENSING = new String(new char[]{'l', 'i', 'c', 'e', 'n', 's', 'i', 'n', 'g'});

    private static final String PACKAGE = COM + "." + ANDROID + "." + VENDING + "." + LICENSING;

    /**
     * Serves both as the Intent action used to bind and as the interface token of the outgoing
     * request.
     */
    private static final String LICENSING_SERVICE_DESC = PACKAGE + "." + new String(new char[]{'I', 'L'}) + LICENSING.substring(1) + Service.class.getSimpleName();
    /**
     * Checked on incoming listener calls and returned when the listener is asked for its
     * descriptor.
     */
    private static final String LICENSE_RESULT_LISTENER_DESC = PACKAGE + "." + new String(new char[]{'I', 'L'}) + LICENSING.substring(1, 6) + 'e' + new String(new char[]{'R', 'e', 's', 'u', 'l', 't', 'L', 'i', 's', 't', 'e', 'n', 'e', 'r'});

    private static final String KEY_FACTORY_ALGORITHM = new String(new char[]{'R', 'S', 'A'});
    /**
     * The signature algorithm is built on the same RSA name used for the key factory.
     */
    private static final String SIGNATURE_ALGORITHM = new String(new char[]{'S', 'H', 'A', '1', 'w', 'i', 't', 'h'}) + KEY_FACTORY_ALGORITHM;

    private final Context context;
    private final LazyRef executor; // ScheduledExecutorService
    private final Policy policy;
    private final String publicKey;

    /**
     * The three handle* methods read it once into a local and skip the call when it is null.
     */
    private LicenseCheckerCallback callback;

    public LicenseChecker(Context context, LazyRef executor, Policy policy, String publicKey) {
        this.context = context;
        this.executor = executor;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /**
     * Reflectively calls nextLong, declared on the random class, on a new instance of its secure
     * subclass; returns null when context is null.
     */
    private static Object generateNonce(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String java = new String(new char[]{'j', 'a', 'v', 'a', '.'});
        String security = new String(new char[]{'s', 'e', 'c', 'u', 'r', 'i', 't', 'y', '.'});
        String util = new String(new char[]{'u', 't', 'i', 'l', '.'});
        String Random = new String(new char[]{'R', 'a', 'n', 'd', 'o', 'm'});
        String Secure = new String(new char[]{'S', 'e', 'c', 'u', 'r', 'e'});

        if (context != null) {
            return Class.forName(java + util + Random).getDeclaredMethod(new String(new char[]{'n', 'e', 'x', 't', 'L', 'o', 'n', 'g'})).invoke(Class.forName(java + security + Secure + Random).newInstance());
        }

        return null;
    }

    /**
     * Base64-decodes the key with default flags and builds an RSA key from its X.509 encoding;
     * checked exceptions are wrapped in RuntimeException, unchecked ones pass through unchanged.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns versionCode as a string so it can be compared with the version code string in the
     * parsed response; a lookup failure surfaces as RuntimeException.
     */
    private static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Puts errorCode in the high 16 bits and leaves the low 16 at zero; for example 46 becomes 46
     * << 16 = 3014656.
     */
    private void handleApplicationError(int errorCode) {
        final LicenseCheckerCallback callback = this.callback;

        if (callback != null) {
            callback.invoke(errorCode << 16);
        }
    }

    private void handleInvalidResponse() {
        final LicenseCheckerCallback callback = this.callback;

        if (callback != null) {
            // Bypasses the policy: low bits carry the deny value's hash, high bits 11866, the same
            // code handleResponse uses for result 1.
            callback.invoke(Policy.DISALLOW_ACCESS.hashCode() & 0xFFFF | 11866 << 16);
        }
    }

    /**
     * The policy is updated first, so allowAccess() in the packed result already reflects this
     * response; synchronized with checkAccess so a check never reads the policy mid-update.
     */
    private synchronized void handleResponse(ResponseData responseData, int responseCode) {
        policy.processServerResponse(responseData, responseCode);

        final LicenseCheckerCallback callback = this.callback;

        if (callback != null) {
            callback.invoke((policy.allowAccess().hashCode() & 0xFFFF) | (responseCode << 16));
        }
    }

    /**
     * Null data with code 44905, which the wrapper reads as its service-error flag.
     */
    private void handleServiceConnectionError() {
        handleResponse(null, 44905);
    }

    private void performCheckAccess() {
        try {
            // Shared by the connection callback and the timeout task; whichever flips it first
            // proceeds, the other does nothing.
            final AtomicBoolean handleClientSideTimeout = new AtomicBoolean();
            final Object lock = new Object();
            final AtomicReference connectionRef = new AtomicReference();

            // A dynamic proxy implements ServiceConnection; only the two-argument method,
            // onServiceConnected, does any work.
            connectionRef.set(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServiceConnection.class}, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // equals, hashCode and toString go to the lock object, giving the proxy a
                    // stable identity for bindService and the later unbindService.
                    if (method.getDeclaringClass().equals(Object.class)) {
                        return method.invoke(lock, args);
                    }

                    if (args != null && args.length == 2) {
                        if (handleClientSideTimeout.compareAndSet(false, true)) {
                            ((ScheduledExecutorService) executor.get()).execute(new Runnable() {

                                @Override
                                public void run() {
                                    // args[1] is the service binder; the request is sent from the
                                    // executor, off the callback's thread.
                                    checkLicense((IBinder) args[1], connectionRef);
                                }
                            });
                        }
                    }

                    return null;
                }
            }));

            // Restricting the Intent to the store package means only a service in that package can
            // be bound.
            if (context.bindService(new Intent(LICENSING_SERVICE_DESC).setPackage(COM + "." + ANDROID + "." + VENDING), (ServiceConnection) connectionRef.get(), Service.BIND_AUTO_CREATE)) {
                ((ScheduledExecutorService) executor.get()).schedule(new Runnable() {

                    @Override
                    public void run() {
                        // Fires after 3000 ms; if no connection arrived first, reports a service
                        // connection error and releases the binding.
                        if (handleClientSideTimeout.compareAndSet(false, true)) {
                            handleServiceConnectionError();
                            unbindService(connectionRef);
                        }
                    }
                }, 3000L, TimeUnit.MILLISECONDS);
            } else {
                // bindService returned false, so no connection will come and no timeout is
                // scheduled.
                handleServiceConnectionError();
            }
        } catch (SecurityException ex) {
            Crane.report(ex);
            // A SecurityException yields 125 in the high bits, any other failure 130.
            callback.invoke(125 << 16);
        } catch (Throwable ex) {
            Crane.report(ex);
            callback.invoke((130 << 16));
        }
    }

    /**
     * For results 0 to 2, any failed check below ends in handleInvalidResponse and returns before
     * the switch; other results skip verification and reach the switch with responseDataObject
     * still null.
     */
    private void verifyLicense(int result, final String responseData, final String signature, final long nonce) {
        ResponseData responseDataObject = null;

        // Only these result codes carry a signed response that has to be verified
        if (result == 0 || result == 1 || result == 2) {
            try {
                if (TextUtils.isEmpty(responseData)) {
                    handleInvalidResponse();
                    return;
                }

                Signature signatureChecker = Signature.getInstance(SIGNATURE_ALGORITHM);

                signatureChecker.initVerify(generatePublicKey(publicKey));
                signatureChecker.update(responseData.getBytes());

                // Verification covers the exact responseData bytes as received, before any
                // parsing.
                boolean signatureValid = signatureChecker.verify(Base64.decode(signature, 0));

                if (!signatureValid) {
                    handleInvalidResponse();
                    return;
                }
            } catch (InvalidKeyException ex) {
                Crane.report(ex);
                handleApplicationError(46);
                return;
            } catch (Throwable ex) {
                Crane.report(ex);
                handleInvalidResponse();
                return;
            }

            try {
                responseDataObject = ResponseData.parse(responseData);
            } catch (RuntimeException ex) {
                Crane.report(ex);
                handleInvalidResponse();
                return;
            }

            // The signed data must echo this request: same result code, the nonce sent in
            // checkLicense, this package, this version code and a non-empty user id.
            if (result != responseDataObject.getResponseCode()) {
                handleInvalidResponse();
                return;
            }

            if (nonce != responseDataObject.getNonce()) {
                handleInvalidResponse();
                return;
            }

            if (!context.getPackageName().equals(responseDataObject.getPackageName())) {
                handleInvalidResponse();
                return;
            }

            if (!getVersionCode(context).equals(responseDataObject.getVersionCode())) {
                handleInvalidResponse();
                return;
            }

            if (TextUtils.isEmpty(responseDataObject.getUserId())) {
                handleInvalidResponse();
                return;
            }
        }

        // Results 0 and 2 pass code 17737 to handleResponse, 1 passes 11866, 4, 5 and 257 are
        // service errors, 3, 258 and 259 map to application errors 49, 76 and 89, and anything
        // else is treated as invalid.
        switch (result) {
            case 0:
            case 2:
                handleResponse(responseDataObject, 17737);
                break;

            case 1:
                handleResponse(responseDataObject, 11866);
                break;

            case 4:
            case 5:
            case 257:
                handleServiceConnectionError();
                break;

            case 3:
                handleApplicationError(49);
                break;

            case 258:
                handleApplicationError(76);
                break;

            case 259:
                handleApplicationError(89);
                break;

            default:
                handleInvalidResponse();
        }
    }

    /**
     * Accepts null; a failure while recycling is reported and does not propagate.
     */
    private static void recycleParcel(Parcel p) {
        if (p != null) {
            try {
                p.recycle();
            } catch (Throwable ex) {
                Crane.report(ex);
            }
        }
    }

    private void unbindService(AtomicReference connectionRef) {
        // getAndSet(null) makes unbinding happen at most once, though the timeout and reply paths
        // may both call this.
        final ServiceConnection connection = (ServiceConnection) connectionRef.getAndSet(null);

        if (connection == null) {
            return;
        }

        try {
            context.unbindService(connection);
        } catch (Throwable ex) {
            // An already-unbound connection is expected here and is not reported.
            if (!Utils.hasMessage(ex, "Service not registered")) {
                Crane.report(ex);
            }
        }
    }

    public synchronized void checkAccess() {
        // When the policy already allows access, answers at once with code 17737 and binds
        // nothing; otherwise runs the full check on the executor.
        if (policy.allowAccess() == Policy.ALLOW_ACCESS) {
            callback.invoke(Policy.ALLOW_ACCESS.hashCode() & 0xFFFF | 17737 << 16);
        } else {
            ((ScheduledExecutorService) executor.get()).execute(new Runnable() {

                @Override
                public void run() {
                    performCheckAccess();
                }
            });
        }
    }

    /**
     * Called with the connected service binder; connectionRef is the same reference
     * performCheckAccess bound with, so each exit path can unbind it.
     */
    public void checkLicense(IBinder binder, final AtomicReference connectionRef) {
        Parcel _data = null;

        // Stays true unless the one-way transact succeeds; the finally block then reports a
        // service error and unbinds.
        boolean handleServiceConnectionError = true;

        try {
            // Separates a reply from the 3-second reply timeout, like the connection flag in
            // performCheckAccess.
            final AtomicBoolean handleServerSideTimeout = new AtomicBoolean();
            final long nonce = (long) generateNonce(context);
            final AtomicReference listenerRef = new AtomicReference();

            listenerRef.set(new Binder() {
                @Override
                protected boolean onTransact(int code, final Parcel data, Parcel reply, int flags) throws RemoteException {
                    // Transaction 1 carries the result: an int code, the response data and its
                    // signature, read in that order after the interface check.
                    if (code == 1) {
                        data.enforceInterface(LICENSE_RESULT_LISTENER_DESC);

                        final int result = data.readInt();
                        final String responseData = data.readString();
                        final String signature = data.readString();

                        if (handleServerSideTimeout.compareAndSet(false, true)) {
                            ((ScheduledExecutorService) executor.get()).execute(new Runnable() {
                                public void run() {
                                    unbindService(connectionRef);
                                    verifyLicense(result, responseData, signature, nonce);
                                }
                            });
                        }

                        return true;
                    }

                    // For this transaction code the listener replies with its own descriptor.
                    if (code == 1598968902) {
                        reply.writeString(LICENSE_RESULT_LISTENER_DESC);
                        return true;
                    }

                    return super.onTransact(code, data, reply, flags);
                }
            });

            // Request layout: interface token, nonce, package name, then the listener binder the
            // service replies through.
            _data = Parcel.obtain();
            _data.writeInterfaceToken(LICENSING_SERVICE_DESC);
            _data.writeLong(nonce);
            _data.writeString(context.getPackageName());
            _data.writeStrongBinder((IBinder) listenerRef.get());

            // FLAG_ONEWAY sends without waiting for the service, so the reply arrives only through
            // the listener.
            handleServiceConnectionError = !binder.transact(1, _data, null, IBinder.FLAG_ONEWAY);

            if (!handleServiceConnectionError) {
                ((ScheduledExecutorService) executor.get()).schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (handleServerSideTimeout.compareAndSet(false, true)) {
                            listenerRef.set(null);
                            handleServiceConnectionError();
                            unbindService(connectionRef);
                        }
                    }
                }, 3000L, TimeUnit.MILLISECONDS);
            }
        } catch (RemoteException ex) {
            Crane.report(ex);
            handleServiceConnectionError();
        } catch (Throwable ex) {
            Crane.report(ex);
            handleApplicationError(130);
        } finally {
            recycleParcel(_data);

            if (handleServiceConnectionError) {
                handleServiceConnectionError();
                unbindService(connectionRef);
            }
        }
    }

    /**
     * The wrapper sets it before each check and clears it with null once a result arrives.
     */
    public void setCallback(LicenseCheckerCallback callback) {
        this.callback = callback;
    }
}
