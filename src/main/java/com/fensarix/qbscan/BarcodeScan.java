package com.fensarix.qbscan;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.FrameLayout;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeScan {
    static {
        // Runs once when the class initialises, so the native library is loaded before the
        // constructor creates an ImageScanner.
        System.loadLibrary("iconv");
    }

    /* Camera features of the device. */
    private enum DeviceCameraFeature {camera}

    // CURRENT CONTEXT & VIEW SECTION
    private Context currentContext;
    private FrameLayout cameraPreviewArea;
    private CameraPreview cameraPreview;

    private int scannerSuccessSoundID;

    // CAMERA & ZBAR SCANNER SETTINGS SECTION
    private Camera camera;
    private ImageScanner zbarImageScanner;
    private Boolean flashLightEnabled = false;
    private Boolean isPreviewing = false;
    private Boolean beepEnabled = false;

    // RUNTIME FUNCTION SECTION
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // This check ends the focus loop: once a scan succeeds or stopScan runs, isPreviewing
            // is false and no further autoFocus call reaches a stopped or released camera.
            if (isPreviewing) {
                // To check if the camera is previewing here because the scan
                // button has a feature
                // that not ending the scanning when the user tap the button once
                // or short time.
                // It will keep the camera on the preview until the user release
                // the button.

                camera.autoFocus(autoFocusCallback);
            }

        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus result, success or not, schedules another focus attempt 300 ms later,
            // which gives a continuous focus loop while previewing.
            new Handler().postDelayed(autoFocusRunnable, 300);

        }

    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // The frame is described as a single grey plane of the preview size, so ZBar reads
            // width*height bytes; a 640x480 preview gives 307200 bytes.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = zbarImageScanner.scanImage(barcode);

            // A non-zero result means at least one symbol was decoded in this frame.
            if (result != 0) {
                // Cleared first so a pending focus runnable does nothing. The callback is then
                // removed before stopPreview so no further frame arrives, and the camera is
                // released last.
                isPreviewing = false;
                camera.setPreviewCallback(null);
                camera.stopPreview();

                // Remove the view but there is another option to just hide the
                // view through setVisibility, that will keep the view forever
                // unless we release it.
                cameraPreviewArea.removeAllViews();

                camera.release();

                // There has a option that is available for user to set that the
                // alert sound when scan succeed.
                if (beepEnabled) {
                    playSuccessSound();
                } else {
                    Vibrator currentVibrator = (Vibrator) currentContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (currentVibrator.hasVibrator()) {
                        // Vibrates for 300 ms as the silent alternative to the beep.
                        currentVibrator.vibrate(300);
                    }
                }

                SymbolSet syms = zbarImageScanner.getResults();

                for (Symbol sym : syms) {
                    // Called once per decoded symbol, so with several symbols the handler runs
                    // several times. The length is the character count of the decoded text.
                    onScanResultEvent.onScanResult(sym.getData(), getBarcodeType(sym.getType()), sym.getData().length());
                }

            }
        }
    };

    // BARCODE SCAN CONSTRUTOR
    public BarcodeScan(Context currentContext, FrameLayout cameraPreviewArea, int scannerSuccessSoundID) {
        this.currentContext = currentContext;
        this.cameraPreviewArea = cameraPreviewArea;
        this.scannerSuccessSoundID = scannerSuccessSoundID;

        /*
         * Note: Your Application's Manifest.xml must include the
		 * default settings. <uses-permission
		 * android:name="android.permission.CAMERA" /> <uses-feature
		 * android:name="android.hardware.camera" /> <uses-feature
		 * android:name="android.hardware.camera.autofocus" />
		 */

        flashLightEnabled = false;
        isPreviewing = false;
        // Beep is on by default until setBeepEnable overrides it.
        beepEnabled = true;

        // Set the scan density in both directions for all symbologies.
        // See the ZBar documentation for more scanner settings.
        zbarImageScanner = new ImageScanner();
        // Symbol 0 applies the setting to every symbology. A density of 2 scans every second row
        // and column.
        zbarImageScanner.setConfig(0, Config.X_DENSITY, 2);
        zbarImageScanner.setConfig(0, Config.Y_DENSITY, 2);

    }

    public Boolean setFlashLight(Boolean isOn) {
        // Because the callback function on the main fragment still needs to
        // determine if there has a camera, so it needs to return a value.

        if (ShareFunction.cameraHasFlash) {
            // Only records the choice; the torch mode is applied at the next startScan. Without a
            // flash the stored state is left unchanged.
            if (isOn == true) {
                flashLightEnabled = true;
            } else {
                flashLightEnabled = false;
            }
            return true;
        } else {
            return false;
        }
    }

    public void setBeepEnable(Boolean isEnable) {
        beepEnabled = isEnable;
    }

    public void startScan() {
        // Each call opens a new camera, so stopScan or a successful scan must come before the next
        // call.
        camera = Camera.open();

        Camera.Parameters cameraParms = camera.getParameters();

        if (flashLightEnabled) {
            cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        }
        // Parameters are applied before the preview view is added, so the preview starts with the
        // chosen flash mode.
        camera.setParameters(cameraParms);

        cameraPreview = new CameraPreview(currentContext, camera, previewCallback, autoFocusCallback);
        cameraPreviewArea.addView(cameraPreview);

        // Set last, after the preview is in place, so the focus loop and the fragment see scanning
        // only once it has started.
        isPreviewing = true;
    }

    public void stopScan() {
        // Precondition: camera is open. A second call after camera is set to null throws a
        // NullPointerException, so callers check isPreviewing() first.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        cameraPreviewArea.removeAllViews();
        camera.release();
        camera = null;

        isPreviewing = false;
    }

    public Boolean isPreviewing() {
        return isPreviewing;
    }

    private static String getBarcodeType(int barcodeSym) {
        String barcodeTypeText;

        // Maps a symbol type number to a display name; any other value gives "Unknown Symbology".
        if (barcodeSym == 38) {
            barcodeTypeText = "Codebar";
        } else if (barcodeSym == 128) {
            barcodeTypeText = "Code 128";
        } else if (barcodeSym == 39) {
            barcodeTypeText = "Code 39";
        } else if (barcodeSym == 34) {
            barcodeTypeText = "Databar";
        } else if (barcodeSym == 35) {
            barcodeTypeText = "Databar Extend";
        } else if (barcodeSym == 13) {
            barcodeTypeText = "EAN-13";
        } else if (barcodeSym == 8) {
            barcodeTypeText = "EAN-8";
        } else if (barcodeSym == 25) {
            barcodeTypeText = "Interleaved 2 of 5";
        } else if (barcodeSym == 10) {
            barcodeTypeText = "ISBN-10";
        } else if (barcodeSym == 14) {
            barcodeTypeText = "ISBN-13";
        } else if (barcodeSym == 57) {
            barcodeTypeText = "PDF-417";
        } else if (barcodeSym == 64) {
            barcodeTypeText = "QR-Code";
        } else if (barcodeSym == 12) {
            barcodeTypeText = "UPC-A";
        } else if (barcodeSym == 9) {
            barcodeTypeText = "UPC-E";
        } else {
            barcodeTypeText = "Unknown Symbology";
        }

        return barcodeTypeText;
    }

    private void playSuccessSound() {
        // A new player is created for each success, and its completion listener releases it.
        MediaPlayer mp = MediaPlayer.create(currentContext, scannerSuccessSoundID);

        // This listener make sure to release the media player after the sound
        // played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mp.start();
    }

    // The following is the event handler for this barcode scan object.
    public interface OnScanResultEvent {
        void onScanResult(String barcodeContent, String barcodeType, Integer barcodeLength);
    }

    private OnScanResultEvent onScanResultEvent;

    // Registers the scan result handler.
    public void setOnScanResultEventHandler(OnScanResultEvent eventHandler) {
        onScanResultEvent = eventHandler;
    }
}
