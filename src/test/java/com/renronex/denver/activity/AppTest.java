/*
 * Robolectric tests of the entry flow. The splash test checks three things: launching clears
 * stored cookies, the app name is shown, and after two seconds the splash starts WebViewActivity
 * with no service URL and finishes. The menu test clicks every tile and icon and checks that each
 * one opens WebViewActivity on its own portal page. tearDown uninstalls after each test, so every
 * test starts with an empty history database and a fresh view model factory.
 */
package com.renronex.denver.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.renronex.denver.R;
import com.renronex.denver.service.ServiceKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() {
        ScanHistoryTest.uninstall();
    }

    @Test
    public void launcherShowsSplashClearsCookiesThenOpensPortal() {
        Application app = RuntimeEnvironment.getApplication();
        // A cookie set before launch must be gone once setup returns, so the splash clears cookies
        // while it is created, started or resumed.
        CookieManager.getInstance().setCookie("https://service-portal.example", "session=old");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launch).setup().get();

        assertEquals(Splashscreen.class.getName(), launch.getComponent().getClassName());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        assertNull(CookieManager.getInstance().getCookie("https://service-portal.example"));

        // Idling 1900 ms and then 100 ms more brackets the delay: the splash is not finishing at
        // 1.9 s but is finishing by 2.0 s, which pins the delay to the last tenth of a second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // With no service URL extra, WebViewActivity falls back to its start page, as the home
        // test in WebViewActivityTest shows.
        assertFalse(next.hasExtra(ServiceKeys.serviceUrl));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serviceMenuTilesAndIconsOpenTheirPages() {
        ServiceActivity menu = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // tiles and pages are parallel arrays: index i of tiles is the view clicked, and index i
        // of pages is the page it must open. The read-help link and the three icons repeat the
        // targets of tiles.
        int[] tiles = {R.id.rlStartService, R.id.rlCloseService, R.id.rlHelp, R.id.rlScanCompressor,
                R.id.rlScanServiceKits, R.id.tvReadHelp, R.id.ivStartService, R.id.ivCloseService, R.id.ivHelp};
        String[] pages = {"QRStartService.aspx", "QRCloseServiceJob.aspx", "QRHelp.aspx", "ScanCompressor.aspx",
                "ScanKit.aspx", "QRHelp.aspx", "QRStartService.aspx", "QRCloseServiceJob.aspx", "QRHelp.aspx"};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("https://service-portal.example/MobileService/" + pages[i],
                    opened.getStringExtra(ServiceKeys.serviceUrl));
        }
        TextView readHelp = menu.findViewById(R.id.tvReadHelp);
        // The read-help text must be drawn underlined, which is checked through the underline bit
        // of the paint flags.
        assertTrue((readHelp.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
    }
}
