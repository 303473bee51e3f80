/*
 * Robolectric tests of WebViewActivity, the portal browser. They cover the start page and
 * permission request, title-driven hand-off to the service menu, the scanner button, back and
 * forward, refresh, help, home, pop-up windows for instruction PDFs, downloads, and the footer
 * hiding while the keyboard shows. Robolectric never really loads pages, so pageLoads and follow
 * play the client's start and finish callbacks and push history entries by hand. Each test opens
 * one activity and keeps its web view for the shadow accessors.
 */
package com.renronex.denver.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renronex.denver.R;
import com.renronex.denver.service.ServiceKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Base that every expected page address is built from.
     */
    private static final String PORTAL = "https://portal.example/MobileService/";

    private WebViewActivity activity;
    private WebView webView;

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    private void openPage(String url) {
        open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(ServiceKeys.serviceUrl, url));
    }

    /** Plays the page's part: the URL that the web view was last asked for starts and finishes loading. */
    private void pageLoads() {
        String url = web().getLastLoadedUrl();
        // The history entry is pushed before the callbacks, so the back and forward state and the
        // current URL already include the new page when the client reacts.
        web().pushEntryToHistory(url);
        web().getWebViewClient().onPageStarted(webView, url, null);
        web().getWebViewClient().onPageFinished(webView, url);
    }

    /** A link on the page leads to the URL, which loads. */
    private void follow(String url) {
        // This only records the request; the page counts as loaded once pageLoads has played the
        // callbacks.
        webView.loadUrl(url);
        pageLoads();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // Gives the resource id the drawable was created from, which lets the tests tell the icon
        // variants apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() {
        ScanHistoryTest.uninstall();
    }

    @Test
    public void homeLoadsStartPageAsksForPermissionsAndOpensServiceMenuForCompressorTitle() {
        open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
        // With no service URL, the start page under PORTAL is loaded.
        assertEquals(PORTAL + "QRStartService.aspx", web().getLastLoadedUrl());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The loader shows from creation and hides only when the client reports that the page has
        // finished.
        assertEquals(View.VISIBLE, visibility(R.id.pbWebViewLoader));
        // Mixed content is never allowed, so http resources on https pages are blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        pageLoads();
        assertEquals(View.GONE, visibility(R.id.pbWebViewLoader));
        assertEquals(View.GONE, visibility(R.id.fbScanner));
        // A page titled Login keeps the activity open with its layout visible, while the title
        // Compressor hands over to ServiceActivity and finishes this activity.
        web().getWebChromeClient().onReceivedTitle(webView, "Login");
        assertEquals(View.VISIBLE, visibility(R.id.rlMain));
        assertFalse(activity.isFinishing());

        web().getWebChromeClient().onReceivedTitle(webView, "Compressor");
        assertEquals(ServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servicePageShowsScannerOnlyOnScanPagesAndFollowsHistory() {
        openPage(PORTAL + "ScanCompressor.aspx");
        assertEquals(PORTAL + "ScanCompressor.aspx", web().getLastLoadedUrl());
        // A page opened with a service URL hides the header image and shows no loader. The web
        // view keeps a bottom margin of 10, and the centre block sits above the footer.
        assertEquals(View.GONE, visibility(R.id.rlHeaderImage));
        assertEquals(View.VISIBLE, visibility(R.id.rlMain));
        assertEquals(View.GONE, visibility(R.id.pbWebViewLoader));
        assertEquals(10, ((RelativeLayout.LayoutParams) webView.getLayoutParams()).bottomMargin);
        assertEquals(R.id.rlFooter, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.rlCenter).getLayoutParams())
                .getRule(RelativeLayout.ABOVE));

        pageLoads();
        // ScanCompressor is a page that shows the scanner button once it finishes loading.
        assertEquals(View.VISIBLE, visibility(R.id.fbScanner));
        // With a single history entry there is nothing to go back to, so back is disabled and
        // shows its plain rewind icon.
        assertFalse(activity.findViewById(R.id.rlBack).isEnabled());
        assertEquals(R.mipmap.ic_rewind, icon(R.id.ivBack));

        follow(PORTAL + "QRCloseServiceJob.aspx");
        assertEquals(View.GONE, visibility(R.id.fbScanner));
        // After a second page, back becomes enabled and shows its _e icon, while forward keeps its
        // plain icon.
        assertTrue(activity.findViewById(R.id.rlBack).isEnabled());
        assertEquals(R.mipmap.ic_rewind_e, icon(R.id.ivBack));
        assertEquals(R.mipmap.ic_ff, icon(R.id.ivNext));

        activity.findViewById(R.id.rlBack).performClick();
        assertEquals(PORTAL + "ScanCompressor.aspx", webView.getUrl());
        // The finish callback is replayed by hand after going back, because that callback is what
        // refreshes the buttons and enables forward.
        web().getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertTrue(activity.findViewById(R.id.rlNext).isEnabled());
        assertEquals(R.mipmap.ic_ff_e, icon(R.id.ivNext));
        activity.findViewById(R.id.rlNext).performClick();
        assertEquals(PORTAL + "QRCloseServiceJob.aspx", webView.getUrl());
    }

    @Test
    public void servicePageButtonsRefreshHelpGoHomeAndRepeatedLinksReload() {
        openPage(PORTAL + "QRStartService.aspx");
        pageLoads();
        follow(PORTAL + "ConfirmKit.aspx");
        webView.loadUrl(PORTAL + "Elsewhere.aspx");
        activity.findViewById(R.id.rlRefresh).performClick();
        // Refresh loads ConfirmKit, the last page that finished, not Elsewhere, which was only
        // requested.
        assertEquals(PORTAL + "ConfirmKit.aspx", web().getLastLoadedUrl());

        activity.findViewById(R.id.rlHistory).performClick();
        // The help button loads the help page and shows its highlighted icon only briefly: after
        // 200 ms of looper time the plain icon is back.
        assertEquals(PORTAL + "QRHelp.aspx", web().getLastLoadedUrl());
        assertEquals(R.mipmap.ic_help_e, icon(R.id.ivHistory));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.mipmap.ic_help, icon(R.id.ivHistory));

        WebViewClient client = web().getWebViewClient();
        // The app loads a followed link itself, so the web view must not load it a second time.
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL + "ScanKit.aspx"));
        assertEquals(PORTAL + "ScanKit.aspx", web().getLastLoadedUrl());
        // Counting goBack calls first lets the repeated link prove that it reloads the page
        // without stepping back.
        int back = web().getGoBackInvocations();
        assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL + "ScanKit.aspx"));
        assertEquals(1, web().getReloadInvocations());
        assertEquals(back, web().getGoBackInvocations());

        activity.findViewById(R.id.rlHome).performClick();
        // Home shows its highlighted icon and closes the activity.
        assertEquals(R.mipmap.ic_home_e, icon(R.id.ivHome));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popUpWindowOpensInstructionPdfInTheMainViewAndDownloadsAreHeard() {
        openPage(PORTAL + "QRHelp.aspx");
        Message created = Message.obtain(new Handler(getMainLooper()));
        // onCreateWindow is driven by hand with a transport message. The client must put a child
        // web view into the transport, add it inside the main view, and return true.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        created.obj = transport;
        assertTrue(web().getWebChromeClient().onCreateWindow(webView, false, true, created));
        WebView child = transport.getWebView();
        assertSame(webView, child.getParent());

        // The child's client returns false for the instructions PDF, yet loads a document-viewer
        // URL for it in the main view; the file name is kept while the host and scheme change.
        assertFalse(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child,
                "https://cdn.example/docs/QR_Service_Registrations_Instructions_2019_FR.pdf"));
        assertEquals("https://docs.google.com/gview?embedded=true&url="
                + "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_FR.pdf", web().getLastLoadedUrl());

        webView.loadUrl(PORTAL + "QRHelp.aspx");
        // A PDF other than the instructions file loads nothing, so the main view stays on the help
        // page.
        shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, "https://cdn.example/docs/other.pdf");
        assertEquals(PORTAL + "QRHelp.aspx", web().getLastLoadedUrl());
        // The download listener must accept a CSV download without throwing; nothing else is
        // asserted.
        web().getDownloadListener().onDownloadStart(PORTAL + "report.csv", "agent", "attachment", "text/csv", 10);
    }

    @Test
    public void footerHidesWhileTheSoftKeyboardShows() {
        openPage(PORTAL + "ConfirmNewService.aspx");
        View root = activity.findViewById(R.id.rlMain).getRootView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The root height at full display size is the reference that the layout listener compares
        // against.
        int height = root.getHeight();

        // The keyboard takes the lower half of the window's visible frame.
        display.setHeight(height / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, visibility(R.id.rlFooter));

        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the height does not bring the footer back at once; it returns only after 200
        // ms of looper time, so showing it is posted with a delay.
        assertEquals(View.GONE, visibility(R.id.rlFooter));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, visibility(R.id.rlFooter));
    }
}
