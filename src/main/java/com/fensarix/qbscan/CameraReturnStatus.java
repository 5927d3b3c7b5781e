/*
 * Declares five fixed enum constants naming camera status results.
 */
package com.fensarix.qbscan;

public enum CameraReturnStatus {
    isOK, noCamera, noRearCamera, noAutoFocus, cameraOpenFail
}
