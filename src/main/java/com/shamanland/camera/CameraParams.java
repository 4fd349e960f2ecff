/*
 * Immutable record of the camera id (0 back, 1 front) and timer seconds, fixed when a shot starts.
 */
package com.shamanland.camera;

public class CameraParams {

  private final int cameraSelectorId;

  private final int timerMode;

  public CameraParams(int cameraSelectorId, int timerMode) {
    this.cameraSelectorId = cameraSelectorId;
    this.timerMode = timerMode;
  }

  public int getCameraSelectorId() {
    return cameraSelectorId;
  }

  public int getTimerMode() {
    return timerMode;
  }
}
