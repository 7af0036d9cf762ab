package com.dorrofen.arya.widget.zxing.camera.open;

import android.hardware.Camera;

/**
 * An interface to the camera API.
 */
public interface OpenCameraInterface {
  /**
   * Returns an open camera; the caller must release it.
   */
  Camera open();
}
