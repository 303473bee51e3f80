/*
 * Hosts a barcode camera view and hands scanning to a ScannerController that follows this
 * activity's lifecycle. onCreate builds the layout with a custom overlay, optionally locks the
 * screen orientation, applies scan options from the launching intent and starts decoding. onResume
 * either requests the camera grant or resumes the camera, while onPause and onDestroy stop the
 * camera and its inactivity timer. The chosen orientation lock is written to the saved state, so a
 * recreated activity reuses it rather than recomputing it.
 */
package com.renronex.denver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renronex.denver.R;
import com.renronex.denver.scanner.ScannerController;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class QRScannerActivity extends AppCompatActivity {


    ImageView backButton;

    private CompoundBarcodeView barcodeScanner;
    private ScannerController scannerController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        barcodeScanner = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        backButton = (ImageView) findViewById(R.id.ivBackQRScanner);

        View statusView = findViewById(R.id.zxing_status_view);
        // The library's status text is hidden and the inflated overlay is laid over the scanner
        // view instead; it is inflated with no parent because addView attaches it.
        statusView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View overlayView = inflater.inflate(R.layout.item_qr_code, null, false);

        barcodeScanner.addView(overlayView);
        scannerController = new ScannerController(this, barcodeScanner);
        Intent intent = this.getIntent();
        scannerController.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState != null) {
            // -1 means no lock has been chosen yet; a value saved by onSaveInstanceState replaces
            // it after recreation, and a restored lock skips the computation below.
            scannerController.orientationLock = savedInstanceState.getInt("SAVED_ORIENTATION_LOCK", -1);
        }
        if (intent != null) {
            // The lock is computed only when none was restored and the intent does not turn it
            // off; the extra defaults to true, so an intent without it still locks.
            if (scannerController.orientationLock == -1 && intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true)) {
                if (scannerController.orientationLock == -1) {
                    // Lock to the orientation the screen currently has
                    int rotation = scannerController.activity.getWindowManager().getDefaultDisplay().getRotation();
                    int orientation = scannerController.activity.getResources().getConfiguration().orientation;
                    // Covers landscape at 180 or 270 degrees. For example, landscape at
                    // ROTATION_90 locks LANDSCAPE and portrait at ROTATION_180 gives
                    // REVERSE_PORTRAIT. Portrait at ROTATION_0 gives PORTRAIT, and any other
                    // orientation value falls back to LANDSCAPE.
                    int lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                            lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        lock = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270
                                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    scannerController.orientationLock = lock;
                }
                scannerController.activity.setRequestedOrientation(scannerController.orientationLock);
            }
            // Intent extras configure the barcode view only when the activity was started with
            // this scan action.
            if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
                scannerController.barcodeView.initializeFromIntent(intent);
            }
            // Beeping stays on unless the intent explicitly sets this extra to false; updatePrefs
            // applies the change.
            if (!intent.getBooleanExtra("BEEP_ENABLED", true)) {
                scannerController.beepManager.setBeepEnabled(false);
                scannerController.beepManager.updatePrefs();
            }
            if (intent.getBooleanExtra("BARCODE_IMAGE_ENABLED", false)) {
                scannerController.barcodeImageEnabled = true;
            }
        }
        scannerController.decode();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the inactivity timer here as well as in onPause means both exit paths stop
        // it.
        scannerController.destroyed = true;
        scannerController.inactivityTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // activity handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera view, the timer and the beep manager while the activity is in the
        // background; onResume brings the camera and beep settings back.
        scannerController.barcodeView.getBarcodeView().pause();
        scannerController.inactivityTimer.cancel();
        scannerController.beepManager.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request comes from onResume with ScannerController.cameraPermissionReqCode; only the
        // code and results are passed on, not the permissions array.
        scannerController.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 23 the camera needs a runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(scannerController.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // permissionRequested limits the request to once per controller, so resuming after the
            // dialog closes does not ask again; the camera view is not resumed on this path.
            if (!scannerController.permissionRequested) {
                ActivityCompat.requestPermissions(scannerController.activity, new String[]{Manifest.permission.CAMERA}, ScannerController.cameraPermissionReqCode);
                scannerController.permissionRequested = true;
            }
        } else {
            scannerController.barcodeView.getBarcodeView().resume();
        }
        // Beep settings and decoding are refreshed on every resume, whether or not the camera was
        // resumed.
        scannerController.beepManager.updatePrefs();
        scannerController.decode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate reads, so a recreated activity keeps the same lock.
        outState.putInt("SAVED_ORIENTATION_LOCK", this.scannerController.orientationLock);
    }
}
