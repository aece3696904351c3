package com.fenmevo.paperlesssign.customer.zxing.camera.open;

/**
 * Enumerates the different camera facing types supported by this class.
 */
public enum CameraFacing {
  /**
   * The system constant for a back-facing camera.
   */
  BACK,

  /**
   * The system constant for a front-facing camera.
   */
  FRONT;

}
