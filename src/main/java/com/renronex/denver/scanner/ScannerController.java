/*
 * Drives one QR scan inside a host activity. The constructor wires a beep manager and an
 * inactivity timer whose runnable finishes the activity. decode registers the timer's battery
 * receiver once and then asks the barcode view for a single result. When the result arrives, the
 * controller cancels the timer, beeps, puts the text (and optionally a saved JPEG path) into the
 * result intent, and finishes with RESULT_OK. destroyed is only read here: when it is true, a late
 * result changes nothing. onRequestPermissionsResult either resumes the preview or closes the
 * activity, depending on the camera answer.
 */
package com.renronex.denver.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.google.a.b.a.e;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Runs a scan for QRScannerActivity: decodes one code from the barcode view and hands its text
 * back to the caller.
 */
public class ScannerController {

    /**
     * Answers that carry any other request code are ignored by onRequestPermissionsResult.
     */
    public static int cameraPermissionReqCode = 250;

    public final Activity activity;
    public final CompoundBarcodeView barcodeView;
    public final BeepManager beepManager;
    /** Closes the scanner after five idle minutes on battery. */
    public final e inactivityTimer;
    public int orientationLock = -1;
    /**
     * Off by default. When it is true, each result also carries the path of a JPEG copy of the
     * decoded frame.
     */
    public boolean barcodeImageEnabled = false;
    public boolean destroyed = false;
    public boolean permissionRequested = false;

    public ScannerController(final Activity activity, CompoundBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
        beepManager = new BeepManager(activity);
        // The runnable only finishes the activity and sets no result, so a scan that times out
        // reaches the caller as RESULT_CANCELED.
        inactivityTimer = new e(activity, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    public void decode() {
        // The timer hears the battery state only while its receiver is registered.
        if (!inactivityTimer.c) {
            inactivityTimer.a.registerReceiver(inactivityTimer.b, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            inactivityTimer.c = true;
        }
        inactivityTimer.a();
        // decodeSingle delivers at most one result, so a further scan needs another call to
        // decode.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // This guard drops a result that reaches a torn-down activity, so there is no beep
                // and the cancelled result is not overwritten.
                if (destroyed) {
                    return;
                }
                inactivityTimer.cancel();
                beepManager.playBeepSoundAndVibrate();
                Intent intent = new Intent();
                // The text is stored under the plain key "result", which the callers read back.
                intent.putExtra("result", result.getText());
                if (barcodeImageEnabled) {
                    // saveImage returns null when writing fails; the extra is then put with a null
                    // value, and the text result is still delivered.
                    intent.putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, saveImage(result.getBitmap()));
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    private String saveImage(Bitmap bitmap) {
        try {
            // createTempFile gives every image a unique name in the cache directory, so repeated
            // scans never overwrite each other's files.
            File file = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == cameraPermissionReqCode) {
            // An empty grant array, which Android sends when the request is interrupted, counts as
            // a refusal and closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resuming the inner barcode view opens the camera now that access is granted.
                barcodeView.getBarcodeView().resume();
            } else {
                activity.finish();
            }
        }
    }
}
