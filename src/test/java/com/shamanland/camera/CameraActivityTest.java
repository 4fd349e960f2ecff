/*
 * Exercises CameraActivity through a subclass that records every file passed to onImageSaved or
 * onError. Camera tests register a back-facing camera with Robolectric's CameraManager, grant the
 * camera permission, then wait for the capture button to be enabled once CameraX has bound. The
 * tests cover the timer button's icon cycle, a countdown and its cancel, the rotation kept when
 * the accelerometer shows the device lying flat, the result codes after a denied permission, and
 * the result intent when the thumbnail is tapped. The process-wide ProcessCameraProvider is shut
 * down after each test.
 */
package com.shamanland.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** The library's user. */
    public static class ShotActivity extends CameraActivity {
        /**
         * Files from both the success and the error callbacks go here, so a test sees a shot even
         * when the capture fails.
         */
        final List<File> shots = new ArrayList<>();

        @Override
        protected void onImageSaved(File file, CameraParams params) {
            shots.add(file);
        }

        @Override
        protected void onError(File file, ImageCaptureException exception) {
            shots.add(file);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void backCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        // Only a back-facing lens is registered, at the legacy hardware level with a sensor
        // orientation of 90.
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three listed formats offers 640×480 and 320×240 output sizes.
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            map.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // The camera is added under id "0", and the permission is granted, so the activity can
        // bind without asking.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Waits up to about three seconds for the capture button's enabled state to equal ready; it
     * does not fail by itself, so callers assert afterwards.
     */
    private static void settle(ShotActivity activity, boolean ready) throws Exception {
        View capture = activity.findViewById(R.id.lib_camera_capture_button);
        for (int i = 0; i < 300 && capture.isEnabled() != ready; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void shutdown() throws Exception {
        ProcessCameraProvider.getInstance(app).get().shutdownAsync();
    }

    @Test
    public void bindsTheBackCameraAndCyclesTheTimer() throws Exception {
        backCamera();
        ShotActivity activity = Robolectric.buildActivity(ShotActivity.class).setup().get();
        settle(activity, true);

        assertTrue(activity.findViewById(R.id.lib_camera_capture_button).isEnabled());
        // With only the back camera registered, the switch button stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lib_camera_switch_button).getVisibility());

        ImageButton timer = activity.findViewById(R.id.lib_camera_timer_button);
        // The icons seen over four clicks are off, 3s, 10s, then off again, so the timer wraps
        // after 10s.
        int[] icons = {R.drawable.lib_camera_ic_timer_off, R.drawable.lib_camera_ic_timer_3s,
                R.drawable.lib_camera_ic_timer_10s, R.drawable.lib_camera_ic_timer_off};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], shadowOf(timer.getDrawable()).getCreatedFromResId());
            timer.performClick();
        }
    }

    @Test
    public void theTimerCountsDownThenShootsAndASecondTapCancels() throws Exception {
        backCamera();
        ShotActivity activity = Robolectric.buildActivity(ShotActivity.class).setup().get();
        settle(activity, true);
        // One click sets the timer to 3s before capture is pressed.
        activity.findViewById(R.id.lib_camera_timer_button).performClick();
        View capture = activity.findViewById(R.id.lib_camera_capture_button);
        TextView text = activity.findViewById(R.id.lib_camera_timer_text);

        // Capture starts a countdown that shows "3" at once.
        capture.performClick();
        assertEquals("3", text.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text.getText().toString());
        // A second tap during the countdown cancels it: five seconds later the text is empty and
        // no shot was reported.
        capture.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("", text.getText().toString());
        assertTrue(activity.shots.isEmpty());

        capture.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two one-second steps bring the countdown from "3" to "1".
        assertEquals("1", text.getText().toString());
        // Robolectric's camera delivers no frames, so the shot is taken after the camera has gone:
        // CameraX answers it with an error, and the subclass gets the temp file.
        ProcessCameraProvider.getInstance(app).get().unbindAll();
        // The last second passes, so the shot is taken after unbindAll has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The error callback can arrive off the main thread, so the test polls for about three
        // seconds.
        for (int i = 0; i < 300 && activity.shots.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The file reported on error sits directly in the activity's files directory.
        assertEquals(activity.getFilesDir(), activity.shots.get(0).getParentFile());
    }

    @Test
    public void aDeviceLaidFlatKeepsTheLastRotation() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShotActivity activity = Robolectric.buildActivity(ShotActivity.class).setup().get();

        // Gravity along x must give ROTATION_90; gravity along z alone, with the device lying
        // flat, must leave that value unchanged.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        assertEquals(Surface.ROTATION_90, activity.rotation);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertEquals(Surface.ROTATION_90, activity.rotation);
    }

    @Test
    public void aDeniedPermissionFinishesWithTheAskResult() {
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] camera = {Manifest.permission.CAMERA};

        ShotActivity first = Robolectric.buildActivity(ShotActivity.class).setup().get();
        // The first launch asks for the camera with request code 1.
        assertEquals(1, shadowOf(first).getLastRequestedPermission().requestCode);
        // Denying it finishes the activity with result code 0.
        first.onRequestPermissionsResult(1, camera, denied);
        assertTrue(first.isFinishing());
        assertEquals(0, shadowOf(first).getResultCode());

        // One launch runs while the rationale flag is set; once the flag is cleared, the next
        // launch asks with request code 2, and denying that finishes with result code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Robolectric.buildActivity(ShotActivity.class).setup();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        ShotActivity refused = Robolectric.buildActivity(ShotActivity.class).setup().get();
        assertEquals(2, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(2, camera, denied);
        assertEquals(1, shadowOf(refused).getResultCode());
    }

    @Test
    public void theThumbnailFinishesWithTheLastPhoto() throws Exception {
        backCamera();
        ShotActivity activity = Robolectric.buildActivity(ShotActivity.class).setup().get();
        settle(activity, true);
        File photo = new File(activity.getFilesDir(), "photo-1.jpg");
        // Setting a last photo with an 8×8 bitmap makes the thumbnail button visible once the
        // looper runs.
        activity.setLastPhoto(photo, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();

        View thumbnail = activity.findViewById(R.id.lib_camera_photo_view_button);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        thumbnail.performClick();
        assertTrue(activity.isFinishing());
        // Tapping the thumbnail finishes with result code 2 and a result intent whose extra holds
        // the photo file.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals(photo, shadowOf(activity).getResultIntent().getSerializableExtra("29655222593f195f"));
        // The photo came in through setLastPhoto, not a capture, so it is never reported to the
        // subclass.
        assertFalse(activity.shots.contains(photo));
    }
}
