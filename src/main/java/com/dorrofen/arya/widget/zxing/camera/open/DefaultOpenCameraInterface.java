/*
 * Implements OpenCameraInterface with the no-argument Camera.open(), which opens the first
 * back-facing camera.
 */
package com.dorrofen.arya.widget.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    return Camera.open();
  }
}
