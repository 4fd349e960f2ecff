/*
 * Runs a CameraX capture screen that subclasses finish by handling each saved photo. onResume
 * calls prepare, which checks or requests the camera permission and otherwise calls startCamera.
 * On the first pass startCamera only requests the camera provider, and its callback calls prepare
 * again to bind a preview and an image-capture use case to the activity lifecycle. A capture tap
 * stores a Runnable in currentShot that counts down on the main-thread handler, then writes a temp
 * file that is passed to onImageSaved. While currentShot is set or paused is true, the other
 * controls ignore taps; the activity ends with result 0, 1, 2 (with the photo file) or 3.
 */
package com.shamanland.camera;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.os.HandlerCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public abstract class CameraActivity extends AppCompatActivity {
  protected static final String LOG_TAG = CameraActivity.class.getSimpleName();

  private static final String KEY_CAMERA_SELECTOR_ID = "ce6ad439c27ec612";
  private static final String KEY_TIMER_MODE = "f5d51a0fdfbb6474";

  private static final String KEY_LAST_PHOTO_FILE = "8083b21e6bac5eef";
  private static final String KEY_LAST_PHOTO_BITMAP = "141e0a21a6b50f94";

  private static final String PREF_PERMISSION_ASKED = "90431bb1a6a7d190";

  /**
   * Converts a Surface rotation constant to degrees; onRotationChanged uses it as the angle the
   * controls start from before they animate.
   */
  private static final SparseIntArray rotationToAngle = new SparseIntArray();

  /**
   * Each turn takes the short way: from ROTATION_0 to ROTATION_270 the delta is -90, not 270, so a
   * view at 0° ends at -90°.
   */
  private static final SparseArray<SparseIntArray> rotationChangeToAngle = new SparseArray<>();

  static {
    rotationToAngle.put(Surface.ROTATION_0, 0);
    rotationToAngle.put(Surface.ROTATION_90, 90);
    rotationToAngle.put(Surface.ROTATION_180, 180);
    rotationToAngle.put(Surface.ROTATION_270, 270);

    // angle to rotate by, keyed by previous rotation and then by new rotation
    SparseIntArray angles = new SparseIntArray();
    angles.put(Surface.ROTATION_0, 0);
    angles.put(Surface.ROTATION_90, 90);
    angles.put(Surface.ROTATION_180, 180);
    angles.put(Surface.ROTATION_270, -90);
    rotationChangeToAngle.put(Surface.ROTATION_0, angles);

    angles = new SparseIntArray();
    angles.put(Surface.ROTATION_0, -90);
    angles.put(Surface.ROTATION_90, 0);
    angles.put(Surface.ROTATION_180, 90);
    angles.put(Surface.ROTATION_270, 180);
    rotationChangeToAngle.put(Surface.ROTATION_90, angles);

    angles = new SparseIntArray();
    angles.put(Surface.ROTATION_0, 180);
    angles.put(Surface.ROTATION_90, -90);
    angles.put(Surface.ROTATION_180, 0);
    angles.put(Surface.ROTATION_270, 90);
    rotationChangeToAngle.put(Surface.ROTATION_180, angles);

    angles = new SparseIntArray();
    angles.put(Surface.ROTATION_0, 90);
    angles.put(Surface.ROTATION_90, 180);
    angles.put(Surface.ROTATION_180, -90);
    angles.put(Surface.ROTATION_270, 0);
    rotationChangeToAngle.put(Surface.ROTATION_270, angles);
  }

  /**
   * Holds the last photo's file and thumbnail bitmap; onSaveInstanceState and openLastPhoto read
   * it, and the observer in onCreate draws it.
   */
  private final MutableLiveData<Pair<File, Bitmap>> lastPhoto = new MutableLiveData<>();

  /**
   * Runs the countdown ticks; resetCurrentShot removes any pending tick from this handler.
   */
  private final android.os.Handler uiHandler = new android.os.Handler(Looper.getMainLooper());

  /**
   * Hides the splash on both end and cancel, so a fade that is cut short still leaves the splash
   * hidden.
   */
  private final Animator.AnimatorListener splashAnimationListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      onSplashAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      onSplashAnimationEnd();
    }
  };

  private PreviewView previewView;

  private Preview preview;

  private ImageCapture imageCapture;

  private ProcessCameraProvider cameraProvider;

  private OrientationEventListener orientationListener;

  /**
   * Set from the tap that starts a shot until resetCurrentShot clears it on the UI thread; while
   * set, timer, camera-switch and open-photo taps are ignored.
   */
  private Runnable currentShot;

  private View splashView;

  private View captureButton;

  private View switchButton;

  private ImageButton timerButton;

  private TextView timerText;

  private ImageView photoView;

  private View photoViewButton;

  /**
   * True between onPause and onResume; it blocks taps and rotation animation, stops a pending
   * countdown tick, and keeps the provider callback from calling prepare.
   */
  private boolean paused;

  /**
   * Countdown length in seconds, cycling 0 → 3 → 10 → 0; 0 means the picture is taken within the
   * tap.
   */
  private int timerMode = 0;

  private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

  /**
   * Executor for the capture callbacks; while null, getCameraCallbackExecutor creates one that
   * posts to the main looper.
   */
  private Executor cameraCallbackExecutor;

  /**
   * The last Surface rotation derived from the orientation sensor; performShot uses it as the
   * capture's target rotation.
   */
  protected int rotation = Surface.ROTATION_0;

  /**
   * Compares by identity: the back-camera constant gives 0, and any other selector gives 1; this
   * id goes into the saved bundle and into CameraParams.
   */
  private static int selectorId(CameraSelector selector) {
    return selector == CameraSelector.DEFAULT_BACK_CAMERA ? 0 : 1;
  }

  private static CameraSelector selectorById(int id) {
    return id == 0 ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
  }

  /**
   * Toggles between the two cameras: back (0+1)%2=1 gives front, and front (1+1)%2=0 gives back.
   */
  private static CameraSelector nextSelector(CameraSelector selector) {
    return selectorById((selectorId(selector) + 1) % 2);
  }

  /**
   * Falls back to the other camera when the requested one is absent. It throws when neither
   * exists, which startCamera turns into code 2, and prepare into result 3.
   */
  private static CameraSelector ensureCameraSelector(ProcessCameraProvider cameraProvider, CameraSelector selector)
      throws CameraInfoUnavailableException {
    if (cameraProvider.hasCamera(selector)) {
      return selector;
    }

    CameraSelector otherCamera = nextSelector(selector);
    if (cameraProvider.hasCamera(otherCamera)) {
      return otherCamera;
    }

    throw new IllegalStateException();
  }

  protected SharedPreferences getPrefs() {
    return getPreferences(Context.MODE_PRIVATE);
  }

  protected File getTempDir() {
    return getFilesDir();
  }

  /**
   * Creates a file named "photo-", then a generated part, then ".jpg", in getTempDir; an
   * IOException is rethrown unchecked, so performShot stops before takePicture.
   */
  protected File createTempFile() {
    try {
      return File.createTempFile("photo-", ".jpg", getTempDir());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Passing zeros removes the exit transition; onCreate does the same for the entry.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
  }

  protected void setCameraCallbackExecutor(Executor executor) {
    this.cameraCallbackExecutor = executor;
  }

  /**
   * Creates the default executor once and caches it in the field.
   */
  private Executor getCameraCallbackExecutor() {
    Executor value = cameraCallbackExecutor;
    if (value == null) {
      value = cameraCallbackExecutor = new android.os.Handler(Looper.getMainLooper())::post;
    }
    return value;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Keeps the screen from rotating, so the orientation listener below turns the controls by
    // animation instead.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);

    orientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int orientation) {
        // A device laid flat has no orientation: the last rotation stays.
        if (orientation == ORIENTATION_UNKNOWN) {
          return;
        }

        int last = rotation;

        // Maps the device angle to a rotation, e.g. 10 → ROTATION_0, 100 → ROTATION_270, 180 →
        // ROTATION_180, 300 → ROTATION_90.
        rotation = (orientation >= 315 || orientation < 45) ? Surface.ROTATION_0 :
            (orientation >= 225 ? Surface.ROTATION_90 :
                (orientation >= 135 ? Surface.ROTATION_180 : Surface.ROTATION_270));

        if (last != rotation) {
          onRotationChanged(last, rotation);
        }
      }
    };

    // The last photo is restored only when both file and bitmap were saved; because setLastPhoto
    // posts the value, the observer added at the end of onCreate still receives it.
    if (savedInstanceState != null) {
      cameraSelector = selectorById(savedInstanceState.getInt(KEY_CAMERA_SELECTOR_ID));
      timerMode = savedInstanceState.getInt(KEY_TIMER_MODE);

      File lastPhotoFile = (File) savedInstanceState.getSerializable(KEY_LAST_PHOTO_FILE);
      Bitmap lastPhotoBitmap = savedInstanceState.getParcelable(KEY_LAST_PHOTO_BITMAP);
      if (lastPhotoFile != null && lastPhotoBitmap != null) {
        setLastPhoto(lastPhotoFile, lastPhotoBitmap);
      }
    }

    setContentView(R.layout.lib_camera);

    previewView = findViewById(R.id.lib_camera_preview);
    splashView = findViewById(R.id.lib_camera_splash);

    captureButton = findViewById(R.id.lib_camera_capture_button);
    captureButton.setOnClickListener(v -> takePhoto());

    timerButton = findViewById(R.id.lib_camera_timer_button);
    timerButton.setOnClickListener(v -> switchTimer());

    timerText = findViewById(R.id.lib_camera_timer_text);

    switchButton = findViewById(R.id.lib_camera_switch_button);
    switchButton.setOnClickListener(v -> switchCamera());

    photoViewButton = findViewById(R.id.lib_camera_photo_view_button);
    photoViewButton.setOnClickListener(v -> openLastPhoto());

    photoView = findViewById(R.id.lib_camera_photo_view);

    // The observer is tied to this activity's lifecycle and updates the thumbnail each time
    // setLastPhoto posts a value.
    lastPhoto.observe(this, photo -> onLastPhotoChanged(photo));
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (orientationListener != null) {
      // Stops rotation callbacks while paused; a countdown tick that runs while paused resets the
      // shot.
      orientationListener.disable();
    }

    paused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (orientationListener != null) {
      orientationListener.enable();
    }

    paused = false;

    // The permission and camera state are checked on every resume, and any splash left visible by
    // a shot is hidden.
    prepare();
    if (splashView != null) {
      splashView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (cameraProvider != null) {
      // Releases the bound preview and capture use cases.
      cameraProvider.unbindAll();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt(KEY_CAMERA_SELECTOR_ID, selectorId(cameraSelector));
    outState.putInt(KEY_TIMER_MODE, timerMode);
    if (lastPhoto.getValue() != null) {
      outState.putSerializable(KEY_LAST_PHOTO_FILE, lastPhoto.getValue().first);
      outState.putParcelable(KEY_LAST_PHOTO_BITMAP, lastPhoto.getValue().second);
    }
  }

  /**
   * Called on the camera callback executor with the temp file and the camera and timer captured at
   * tap time; the file is not deleted here, and the shot is reset after this returns.
   */
  protected abstract void onImageSaved(File file, CameraParams params);

  /**
   * Gets the temp file created for the failed shot; by default it does nothing, and the shot is
   * reset afterwards either way.
   */
  protected void onError(File file, ImageCaptureException exception) {
  }

  /**
   * Example: going from ROTATION_90 to ROTATION_0 gives a start of 90° and a delta of -90, so each
   * control animates from 90° to 0°.
   */
  protected void onRotationChanged(int from, int to) {
    if (paused) {
      return;
    }

    float current = rotationToAngle.get(from);
    float delta = rotationChangeToAngle.get(from).get(to);

    animateRotation(photoView, current, delta);
    animateRotation(switchButton, current, delta);
    animateRotation(timerButton, current, delta);
    animateRotation(timerText, current, delta);
  }

  private void animateRotation(View view, float current, float delta) {
    if (view != null) {
      // Clearing the view and setting the start angle snaps any unfinished turn into place, so
      // rotationBy counts from a known angle.
      view.clearAnimation();
      view.setRotation(current);
      view.animate().rotationBy(delta).setDuration(250L).start();
    }
  }

  private boolean hasTwoCameras() {
    try {
      // Any exception from hasCamera counts as false, and before the provider has loaded the
      // result is also false, which hides the switch button.
      return (cameraProvider != null) &&
          cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) &&
          cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Returns 1 while the provider is loading, 0 once bound, and 2 on any failure, including
   * ensureCameraSelector finding no camera.
   */
  private int startCamera() {
    if (cameraProvider == null) {
      ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
      // The listener runs on the main thread, stores the provider and calls prepare again, which
      // reaches the binding branch this time.
      future.addListener(() -> {
        try {
          cameraProvider = future.get();

          if (!paused) {
            prepare();
          }
        } catch (Throwable th) {
          Log.w(LOG_TAG, th);
        }
      }, ContextCompat.getMainExecutor(this));

      return 1;
    }

    try {
      // Preview and ImageCapture are built once and reused when the camera is switched.
      if (preview == null) {
        preview = new Preview.Builder()
            .build();

        if (previewView != null) {
          preview.setSurfaceProvider(previewView.getSurfaceProvider());
        }
      }

      if (imageCapture == null) {
        imageCapture = new ImageCapture.Builder().build();
      }

      // This may replace the requested camera with the other one when the requested camera is
      // missing.
      cameraSelector = ensureCameraSelector(cameraProvider, cameraSelector);

      // Unbinding first leaves only the newly chosen camera bound to this lifecycle.
      cameraProvider.unbindAll();

      cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

      return 0;
    } catch (Throwable th) {
      return 2;
    }
  }

  private void prepare() {
    // The flag is set whenever the system says a rationale should be shown, and cleared once the
    // permission is granted.
    boolean wasAsked = getPrefs().getBoolean(PREF_PERMISSION_ASKED, false);

    int status = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

    boolean ui = false;
    boolean finish = false;

    if (status == PackageManager.PERMISSION_GRANTED) { // granted
      if (wasAsked) {
        getPrefs().edit().putBoolean(PREF_PERMISSION_ASKED, false).apply();
      }

      int code = startCamera();
      if (code == 0) { // OK
        ui = true;
        finish = false;
      } else if (code == 2) { // ERROR
        ui = false;
        finish = true;
      } else { // would be called again, after initialization
        ui = false;
        finish = false;
      }
    } else { // not granted
      // Cases: on first launch (flag not set, no rationale) request code 1; after a denial
      // (rationale shown) code 1; after the system stops offering the dialog (flag set, no
      // rationale) code 2.
      boolean wouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
      if (wouldShowRationale) {
        getPrefs().edit().putBoolean(PREF_PERMISSION_ASKED, true).apply();
      }

      ui = false;

      // if it was not asked before OR system would show rationale (system is able to ask again) - ask
      // if it was asked before AND system would not show rationale (system is not able to ask again) - give up
      int code = !wasAsked || wouldShowRationale ? 1 : 2;

      // The request code carries the decision into onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, code);

      finish = false;
    }

    // Controls are enabled only when the camera is bound; a binding failure ends the activity with
    // result 3.
    refreshUi(ui);

    if (finish) {
      setResult(3);
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any denial ends the activity: request code 1 gives result 0, and code 2 gives result 1. An
    // empty grantResults array ends nothing.
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        setResult(requestCode == 1 ? 0 : 1);
        finish();
        break;
      }
    }
  }

  private void refreshTimerButton() {
    if (timerButton != null) {
      // Any timerMode other than 3 or 10 shows the off icon.
      int res = (timerMode == 10) ? R.drawable.lib_camera_ic_timer_10s :
          ((timerMode == 3) ? R.drawable.lib_camera_ic_timer_3s : R.drawable.lib_camera_ic_timer_off);
      timerButton.setImageResource(res);
    }
  }

  private void refreshUi(boolean ready) {
    if (captureButton != null) {
      captureButton.setEnabled(ready);
    }

    refreshTimerButton();

    if (switchButton != null) {
      switchButton.setVisibility(hasTwoCameras() ? View.VISIBLE : View.INVISIBLE);
      switchButton.setEnabled(ready);
    }

    if (photoViewButton != null) {
      photoViewButton.setEnabled(ready);
    }

    if (photoView != null) {
      photoView.setEnabled(ready);
    }
  }

  private void switchTimer() {
    if (paused) {
      return;
    }

    if (currentShot != null) {
      return;
    }

    // 0 → 3, 3 → 10, and 10 or any other value → 0.
    timerMode = (timerMode == 10) ? 0 : ((timerMode == 3) ? 10 : 3);

    refreshTimerButton();
  }

  private void switchCamera() {
    if (paused) {
      return;
    }

    if (currentShot != null) {
      return;
    }

    cameraSelector = nextSelector(cameraSelector);
    // A return of 1 means the provider is still loading, so controls stay disabled until its
    // callback calls prepare.
    if (startCamera() == 1) {
      refreshUi(false);
    }
  }

  private void takePhoto() {
    if (paused) {
      return;
    }

    // Copies the field to a local so the countdown shoots with the use case that existed at the
    // tap.
    final ImageCapture localImageCapture = imageCapture;
    if (localImageCapture == null) {
      return;
    }

    // With a timer set, a second tap during the countdown cancels it. Otherwise taps are ignored
    // until the shot completes.
    if (currentShot != null) {
      // hasCallbacks is true only while a tick is pending, that is during the countdown, not while
      // the capture is in progress.
      if (timerMode != 0 && HandlerCompat.hasCallbacks(uiHandler, currentShot)) {
        resetCurrentShot();
      }
      return;
    }

    (currentShot = new Runnable() {
      // Camera and timer are frozen here, so onImageSaved reports what was chosen when the shot
      // started.
      final CameraParams params = new CameraParams(selectorId(cameraSelector), timerMode);

      int left = timerMode;

      @Override
      public void run() {
        // A tick belonging to a shot that was replaced or paused ends the shot instead of
        // shooting.
        if (paused || (currentShot != this)) {
          resetCurrentShot();
          return;
        }

        String asText = String.valueOf(left);
        // With timerMode 3, the ticks show "3", "2" and "1" one second apart, and the next tick
        // shoots; with 0, the first run shoots at once.
        if (left-- > 0) {
          if (timerText != null) {
            timerText.setText(asText);
          }
          uiHandler.postDelayed(currentShot, 1000L);
        } else {
          if (timerText != null) {
            timerText.setText(null);
          }

          performShot(localImageCapture, params);
        }
      }
    }).run();
  }

  private void performShot(ImageCapture localImageCapture, CameraParams params) {
    final File tempFile = createTempFile();
    // Tags the saved image with the device rotation, since the screen itself never rotates.
    localImageCapture.setTargetRotation(rotation);
    localImageCapture.takePicture(
        new ImageCapture.OutputFileOptions.Builder(tempFile).build(),
        getCameraCallbackExecutor(),
        new ImageCapture.OnImageSavedCallback() {
          @Override
          public void onError(@NonNull ImageCaptureException exception) {
            CameraActivity.this.onError(tempFile, exception);
            resetCurrentShot();
          }

          @Override
          public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
            CameraActivity.this.onImageSaved(tempFile, params);
            resetCurrentShot();
          }
        });

    // The splash flashes fully opaque and fades to transparent over 250 ms as capture feedback.
    if (splashView != null) {
      splashView.setVisibility(View.VISIBLE);
      splashView.setAlpha(1f);
      splashView.animate()
          .alpha(0f)
          .setDuration(250L)
          .setListener(splashAnimationListener)
          .start();
    }
  }

  private void resetCurrentShot() {
    // Runs on the UI thread because capture callbacks may arrive on any executor set through
    // setCameraCallbackExecutor; it clears the countdown text, drops pending ticks and frees
    // currentShot.
    runOnUiThread(() -> {
      if (timerText != null) {
        timerText.setText(null);
      }

      if (currentShot != null) {
        uiHandler.removeCallbacks(currentShot);
        currentShot = null;
      }
    });
  }

  private void onLastPhotoChanged(Pair<File, Bitmap> value) {
    // A null pair or a null bitmap hides both the thumbnail and its button.
    Bitmap bitmap = (value != null) ? value.second : null;

    if (photoView != null) {
      if (bitmap != null) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        photoView.setVisibility(View.VISIBLE);
        photoView.setImageDrawable(drawable);
      } else {
        photoView.setVisibility(View.INVISIBLE);
      }
    }

    if (photoViewButton != null) {
      photoViewButton.setVisibility((bitmap != null) ? View.VISIBLE : View.INVISIBLE);
    }
  }

  protected void setLastPhoto(File file, Bitmap bitmap) {
    // postValue lets any thread call this; the observer sees the value later on the main thread.
    lastPhoto.postValue(new Pair<>(file, bitmap));
  }

  private void openLastPhoto() {
    if (paused) {
      return;
    }

    if (currentShot != null) {
      return;
    }

    Pair<File, Bitmap> last = lastPhoto.getValue();
    // Only a stored file allows the photo to be opened; the file is returned as an extra with
    // result 2.
    if ((last == null) || (last.first == null)) {
      return;
    }

    Intent intent = new Intent();
    intent.putExtra("29655222593f195f", last.first);
    setResult(2, intent);

    finish();
  }

  /**
   * Subclasses may override this; the splash listener calls it when the fade ends or is cancelled.
   */
  protected void onSplashAnimationEnd() {
    if (splashView != null) {
      splashView.setVisibility(View.INVISIBLE);
    }
  }
}
