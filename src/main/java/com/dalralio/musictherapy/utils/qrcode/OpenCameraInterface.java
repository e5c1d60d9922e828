/*
 * Contract for obtaining a Camera instance from whichever implementation is supplied.
 */
package com.dalralio.musictherapy.utils.qrcode;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();

}
