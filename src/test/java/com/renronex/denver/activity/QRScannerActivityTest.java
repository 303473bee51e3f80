/*
 * Robolectric tests of QRScannerActivity and its ScannerController. They cover the overlay and
 * permission request, result delivery, orientation locking, beep and image settings, dropping late
 * results, the camera permission answer, and the idle timeout that depends on the battery. Decoded
 * codes are injected through the barcode view's private result callback, so no camera frames are
 * needed. Each test installs a media player listener so the beep can be observed. decoded and
 * speaker have package access so that ScanHistoryTest can reuse them to drive scans from other
 * activities.
 */
package com.renronex.denver.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.renronex.denver.R;
import com.renronex.denver.scanner.ScannerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /** Hands a decoded code to the barcode view the way its decoder thread does. */
    static void decoded(QRScannerActivity scanner, String text) {
        // The text-only form passes no frame; only tests that turn image saving on need one.
        decoded(scanner, text, null);
    }

    private static void decoded(QRScannerActivity scanner, String text, SourceData frame) {
        CompoundBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // resultCallback is private in the barcode view. Reading it by reflection lets the test
        // call it directly on the main thread, where the decoder thread's message would otherwise
        // be handled.
        Handler.Callback results = ReflectionHelpers.getField(view.getBarcodeView(), "resultCallback");
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), frame);
        // The message's what is the decode-succeeded id, which the callback checks before it
        // treats obj as a result.
        results.handleMessage(Message.obtain(null, R.id.zxing_decode_succeeded, result));
    }

    /** Lets the device's speaker play the beep; gives the players that the scanner makes. */
    static List<ShadowMediaPlayer> speaker() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // A media info provider that returns empty info for every source lets the shadow player
        // prepare instead of failing. The create listener records each player so beeped can
        // inspect its state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    private List<ShadowMediaPlayer> players;

    @Before
    public void setUp() {
        players = speaker();
    }

    /**
     * A beep counts as heard when any recorded player reached STARTED; a player that was prepared
     * but never started does not count.
     */
    private boolean beeped() {
        return players.stream().anyMatch(player -> player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static ActivityController<QRScannerActivity> scanner(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the permission request and
        // the pending decode are already in place when this returns.
        return Robolectric.buildActivity(QRScannerActivity.class, intent).setup();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class);
    }

    @Test
    public void scannerShowsOverlayAsksForCameraAndReturnsDecodedText() {
        QRScannerActivity scanner = scanner(intent()).get();
        CompoundBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);

        // The default status text is hidden, and the last child of the compound view is a TextView
        // drawn on top of the preview.
        assertEquals(View.GONE, scanner.findViewById(R.id.zxing_status_view).getVisibility());
        assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof TextView);
        // The camera permission is requested during setup itself, before any code is scanned.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);

        // The decoded text is returned unchanged even though it looks like a URL; ScanHistoryTest
        // shows that the callers normalise it.
        decoded(scanner, "https://portal.example/MobileService/ScanKit.aspx?kit=7");
        assertTrue(beeped());
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://portal.example/MobileService/ScanKit.aspx?kit=7",
                shadowOf(scanner).getResultIntent().getStringExtra("result"));

        QRScannerActivity other = scanner(intent()).get();
        // The back icon finishes without setting a result, so the caller sees RESULT_CANCELED.
        other.findViewById(R.id.ivBackQRScanner).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void scannerLocksTheCurrentOrientationUnlessTheCallerSaysNot() {
        // Robolectric's default portrait configuration gives a portrait lock when no extra is
        // given. Passing false for SCAN_ORIENTATION_LOCKED leaves the orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scanner(intent()).get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                scanner(intent().putExtra("SCAN_ORIENTATION_LOCKED", false)).get().getRequestedOrientation());
        // Switching to landscape before the next build shows that the lock follows the current
        // orientation instead of always being portrait.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scanner(intent()).get().getRequestedOrientation());
    }

    @Test
    public void scannerFollowsBeepAndImageSettingsAndDropsResultsAfterDestroy() {
        QRScannerActivity quiet = scanner(intent().putExtra("BEEP_ENABLED", false).putExtra("BARCODE_IMAGE_ENABLED", true)).get();
        // An 8 by 8 NV21 frame needs 64 luminance bytes plus half as many chroma bytes, 64 + 32 =
        // 96, which is what 8 * 8 * 3 / 2 gives. The byte contents do not matter here.
        SourceData frame = new SourceData(new byte[8 * 8 * 3 / 2], 8, 8, ImageFormat.NV21, 0);
        // The crop rectangle is set before the frame is used and spans the whole 8 by 8 frame.
        frame.setCropRect(new Rect(0, 0, 8, 8));
        decoded(quiet, "quiet", frame);
        assertFalse(beeped());
        assertEquals("quiet", shadowOf(quiet).getResultIntent().getStringExtra("result"));
        // isFile proves the path names a file that was really written, not just that the extra is
        // present.
        assertTrue(new File(shadowOf(quiet).getResultIntent().getStringExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH)).isFile());

        // Taking the activity through pause, stop and destroy before the code arrives tests the
        // destroyed guard: the late result must leave the result code cancelled.
        ActivityController<QRScannerActivity> closed = scanner(intent()).pause().stop().destroy();
        decoded(closed.get(), "late");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed.get()).getResultCode());
    }

    @Test
    public void cameraAnswerResumesThePreviewOrClosesTheScanner() throws InterruptedException {
        // Registering camera 0 gives the barcode view a camera it can open once permission is
        // granted.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRScannerActivity refused = scanner(intent()).get();
        refused.onRequestPermissionsResult(ScannerController.cameraPermissionReqCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        ActivityController<QRScannerActivity> granted = scanner(intent());
        CompoundBarcodeView view = granted.get().findViewById(R.id.zxing_barcode_scanner);
        // Before the grant the preview has no camera instance, because setup ran without the
        // permission.
        assertNull(view.getBarcodeView().getCameraInstance());
        // The permission is granted in the shadow application first, so the resume triggered by
        // the answer can really open the camera.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        granted.get().onRequestPermissionsResult(ScannerController.cameraPermissionReqCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(view.getBarcodeView().getCameraInstance());
        assertFalse(granted.get().isFinishing());

        // Pause releases the camera and resume reopens it, which shows that the activity forwards
        // its lifecycle to the barcode view.
        granted.pause();
        assertNull(view.getBarcodeView().getCameraInstance());
        granted.resume();
        assertNotNull(view.getBarcodeView().getCameraInstance());
    }

    @Test
    public void idleScannerClosesAfterFiveMinutesOnlyOnBattery() {
        Application app = RuntimeEnvironment.getApplication();
        QRScannerActivity plugged = scanner(intent()).get();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // While the device is plugged in, six idle minutes pass and the scanner stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(plugged.isFinishing());

        // After unplugging, four minutes keep the scanner open and the fifth closes it, so the
        // five-minute countdown starts at the unplug broadcast, not at launch.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(plugged.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(plugged.isFinishing());
    }
}
