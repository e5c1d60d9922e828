/*
 * Default opener that returns the device's default camera through the platform call, with no
 * further setup.
 */
package com.dalralio.musictherapy.utils.qrcode;

import android.hardware.Camera;

/**
 * @see OpenCameraInterface
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
