/*
 * Robolectric tests of the scan-to-history flow across ServiceActivity, WebViewActivity and
 * HistoryActivity, using the real Room database file. Static helpers do five jobs: run a scan
 * through the scanner a caller started, pump the main looper while Room works in the background,
 * read the stored history, simulate a restart, and simulate an uninstall. The other test classes
 * in the package reuse these helpers. Each test sets a fixed time zone, a camera, a granted camera
 * permission and a beep listener. tearDown restores the zone and deletes the database.
 */
package com.renronex.denver.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renronex.denver.R;
import com.renronex.denver.database.HistoryDao;
import com.renronex.denver.database.HistoryDatabase;
import com.renronex.denver.model.HistoryEntry;
import com.renronex.denver.service.ServiceKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    /**
     * Shape of the stored time text: a two-digit day, a three-letter month and a four-digit year,
     * then hours and minutes followed by AM or PM.
     */
    private static final String TIME = "\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d [AP]M";

    /** Closes the database as a stopped app does; the next use opens it anew from its file. */
    static void closeDatabase() {
        HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // Closing alone is not enough: the static instance must also be cleared, or getInstance
        // would hand back the closed database.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
    }

    /** Runs the main looper, while background work goes on, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // At most 200 rounds of about 20 ms each, roughly four seconds, before the final assert
        // fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Idling the main looper delivers LiveData updates and AsyncTask results, while the
            // sleep gives Room's background threads time to finish.
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The stored history, newest first, once its newest entry is the given one and it holds size entries. */
    static List<HistoryEntry> history(String newest, int size) {
        LiveData<List<HistoryEntry>> live = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).historyDao().getHistory();
        // Room's LiveData only queries while it has an active observer, so an empty observer is
        // attached for the wait and removed afterwards.
        Observer<List<HistoryEntry>> observer = list -> { };
        live.observeForever(observer);
        // Checking both the size and the newest result skips any earlier emission that predates
        // the expected insert.
        await(() -> live.getValue() != null && live.getValue().size() == size && live.getValue().get(0).result.equals(newest));
        live.removeObserver(observer);
        return live.getValue();
    }

    /** Runs the scanner that the caller started, as the caller started it, and hands its result back. */
    static void scan(Activity caller, String text) {
        // The caller must have started the scanner for a result with request code 1. The scanner
        // is then built from that same intent, so the caller's extras reach it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(QRScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, started.intent).setup().get();
        QRScannerActivityTest.decoded(scanner, text);
        // The scanner's result code and intent are fed back into the caller, as the system does
        // when the scanner returns.
        shadowOf(caller).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Saved before setUp changes the default, so tearDown can restore the JVM-wide time zone for
     * later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The user works in Central Europe, has a camera and has let the app use it. */
    @Before
    public void setUp() {
        // A fixed zone keeps the formatted time from depending on the machine; the TIME pattern
        // checks only its shape.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The returned player list is not kept; speaker is called only so that beeps can play.
        QRScannerActivityTest.speaker();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Ends a test as an uninstall would: the history goes with the app. */
    static void uninstall() {
        closeDatabase();
        // The file is deleted after the instance is closed, so the next getInstance starts with an
        // empty history.
        RuntimeEnvironment.getApplication().deleteDatabase("history.db");
        // The view model factory keeps the first Application it is given, as a process does.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        uninstall();
    }

    @Test
    public void serviceMenuScanOpensTheUrlOrWarnsAndKeepsBoth() {
        ServiceActivity menu = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        menu.findViewById(R.id.fbScanner).performClick();
        // A scan without a scheme comes back with the http scheme in front and opens in
        // WebViewActivity.
        scan(menu, "www.example.com/job/7");
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.example.com/job/7", opened.getStringExtra(ServiceKeys.serviceUrl));

        menu.findViewById(R.id.fbScanner).performClick();
        // Text that is not a URL starts no page and shows the invalid-scan dialog instead.
        scan(menu, "PUMP 42");
        // The last activity started is still the scanner.
        assertEquals(QRScannerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(menu.getString(R.string.invalid_scan_response),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Both scans are stored, the invalid one included, newest first: index 0 is the latest
        // scan and index 1 is the earlier URL in its normalised form.
        List<HistoryEntry> history = history("PUMP 42", 2);
        assertEquals("http://www.example.com/job/7", history.get(1).result);
        // The time text is passed as the assert message, so a failed match shows the actual value.
        assertTrue(history.get(0).time, history.get(0).time.matches(TIME));
    }

    @Test
    public void servicePageScanLoadsTheUrlInTheSameWebView() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(ServiceKeys.serviceUrl, "https://portal.example/MobileService/ScanKit.aspx");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        activity.findViewById(R.id.fbScanner).performClick();
        // A scan from a service page loads the result in that page's own web view and starts no
        // new activity.
        scan(activity, "portal.example/MobileService/ConfirmKit.aspx?kit=9");

        assertEquals("http://portal.example/MobileService/ConfirmKit.aspx?kit=9",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fbScanner).getVisibility());
        assertEquals(1, history("http://portal.example/MobileService/ConfirmKit.aspx?kit=9", 1).size());
    }

    @Test
    public void fiftiethEntryMakesTheNextScanDropTheOldest() throws InterruptedException {
        HistoryDao dao = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).historyDao();
        Thread fill = new Thread(() -> {
            for (int i = 0; i < 50; i++) {
                dao.insert(new HistoryEntry("old " + i, "01-Jan-2026 09:00 AM"));
            }
        });
        fill.start();
        // Filling on a separate thread keeps Room's writes off the main thread, and join waits
        // until all 50 rows are stored.
        fill.join();
        ServiceActivity menu = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // Waiting until the menu's list holds 50 entries ensures the activity has seen the full
        // table before the scan.
        await(() -> menu.history != null && menu.history.size() == 50);

        menu.findViewById(R.id.fbScanner).performClick();
        scan(menu, "www.example.com/new");
        List<HistoryEntry> history = history("http://www.example.com/new", 50);
        // The rows went in from old 0 to old 49, so old 0 was the oldest. After the new scan the
        // list still holds 50 with old 1 last, which means exactly one row, the oldest, was
        // dropped.
        assertEquals("old 1", history.get(49).result);
    }

    @Test
    public void historyScreenListsEntriesThatSurviveARestart() {
        ServiceActivity menu = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        menu.findViewById(R.id.fbScanner).performClick();
        scan(menu, "www.example.com/kept");
        history("http://www.example.com/kept", 1);
        // The row is awaited before closing so that it is on disk; closing then forces
        // HistoryActivity to reopen the file, as after a restart.
        closeDatabase();

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("Scan History", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.lvHistory);
        // The adapter fills from LiveData asynchronously, so the count is awaited instead of read
        // at once.
        await(() -> list.getAdapter().getCount() == 1);
        // getView with no view to recycle inflates a fresh row for inspection.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("http://www.example.com/kept", ((TextView) row.findViewById(R.id.tvHistory)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvTime)).getText().toString().matches(TIME));
        HistoryDao dao = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).historyDao();
        // An insert made outside the screen still reaches the open list because the list observes
        // the LiveData, and the newer row comes first.
        new Thread(() -> dao.insert(new HistoryEntry("PUMP 43", "01-Jan-2026 09:00 AM"))).start();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("PUMP 43", ((HistoryEntry) list.getAdapter().getItem(0)).result);

        // The action bar's home item finishes the history screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
