/*
 * Hosts a portal in an AdvancedWebView with a footer of back, next, refresh, help and home
 * controls, plus a scanner button that opens QRScannerActivity. Without a service URL extra it
 * runs in home mode: a header screen shows, and when a page titled "Compressor" arrives it hands
 * off to ServiceActivity and finishes. With the extra it runs in service mode: the web view shows,
 * and the scanner button appears on pages whose URL contains a scan keyword. loadPage configures
 * the view and installs its clients, and a and b update the scanner button, layout, navigation
 * buttons and currentUrl. Scan results come back through onActivityResult, are loaded as pages and
 * are stored through HistoryViewModel, whose observed list is kept in historyList.
 */
package com.renronex.denver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import b.a.a.a.b_2$1;
import b.a.a.a.b_2$2;
import b.a.a.a.d;

import com.renronex.denver.R;
import com.renronex.denver.model.HistoryEntry;
import com.renronex.denver.service.ServiceKeys;
import com.renronex.denver.service.ServiceLog;
import com.renronex.denver.viewmodel.HistoryViewModel;

import im.delight.android.webview.AdvancedWebView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves all five footer controls, switching on the clicked view's id.
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener, AdvancedWebView.a_2 {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    RelativeLayout backButton, nextButton, refreshButton, helpButton, webViewLayout, headerImageLayout, footerLayout, homeLayout, centerLayout, mainLayout;
    ImageView backIcon, nextIcon, scannerFab, helpIcon, homeIcon;
    LinearLayout webViewContainer;
    private HistoryViewModel historyViewModel;
    private ProgressBar progressBar, loaderProgressBar;
    //Google Docs viewer prefix for showing PDF files.
    private String googleViewerPrefix = "https://docs.google.com/gview?embedded=true&url=";
    /**
     * Written only by HistoryObserver; it stays null until the LiveData first delivers, so every
     * read must tolerate null.
     */
    List<HistoryEntry> historyList;
    //Url Informations
    String currentUrl = "https://portal.example/MobileService/QRStartService.aspx";
    /**
     * The start page is also a scan keyword, so in service mode the scanner button shows on it as
     * well.
     */
    String qrStartPage = "QRStartService.aspx";
    String qrCloseJobPage = "https://portal.example/MobileService/QRCloseServiceJob.aspx";
    String helpPage = "https://portal.example/MobileService/QRHelp.aspx";
    //Pages on which the scanner button is shown
    String confirmNewServicePage = "ConfirmNewService.aspx";
    String scanCompressorPage = "ScanCompressor.aspx";
    String scanKitPage = "ScanKit.aspx";
    String confirmCompressorPage = "ConfirmCompressor.aspx";
    String confirmKitPage = "ConfirmKit.aspx";
    //Instruction Informations
    private boolean isHomeMode = true;
    /**
     * Filled in onCreate with lowercased page names, because containsScanKeyword lowercases the
     * URL before matching.
     */
    List<String> scanKeywords = new ArrayList<>();
    String instructionUrlEn = "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_EN.pdf";
    String instructionUrlDe = "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_DE.pdf";
    String instructionUrlFr = "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_FR.pdf";
    String instructionUrlEs = "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_ES.pdf";
    String instructionUrlIt = "http://manuals.example/docs/QR_Service_Registrations_Instructions_2019_IT.pdf";
    /**
     * Order matters: findInstructionUrl returns the first entry containing the key.
     */
    private List<String> instructionUrls = new ArrayList<>();
    private AdvancedWebView webView;

    /**
     * Accepts a value that either matches Patterns.WEB_URL or, failing that, is an http/https URL
     * that java.net.URL can parse; null or empty is always false.
     */
    private static boolean isWebUrl(CharSequence value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean ret = Patterns.WEB_URL.matcher(value).matches();
        // The fallback catches network URLs that the pattern rejects but that still parse, for
        // example ones with unusual hosts or paths.
        if (!ret) {
            String urlString = String.valueOf(value);
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    ret = true;
                } catch (Exception e) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // Child windows created in onCreateWindow are destroyed before the main view.
        super.onDestroy();
        // Only direct WebView children are destroyed, which are the views onCreateWindow adds.
        for (int i = 0; i < webView.getChildCount(); i++)
            if (webView.getChildAt(i) instanceof WebView) ((WebView) webView.getChildAt(i)).destroy();
        webView.destroy();
    }

    //Initialise webview and load the url
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url) {
        webView.a(this, this);
        // Every call reapplies all settings and replaces both clients and the scanner listener, so
        // refresh, help and each scan result reconfigure the view from scratch.
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setGeolocationEnabled(false);
        webView.setMixedContentAllowed(false);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Multiple-window support together with script-opened windows is what makes WebView call
        // onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);

        webView.loadUrl(url);
        webView.copyBackForwardList();
        // handleUrlOverride compares clicked links against this value, so it must be set to the
        // page just requested.
        currentUrl = url;
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("RestrictedApi")
            private boolean handleUrlOverride(String url) {
                ServiceLog.log(TAG, "Override Url-3->" + url);
                // A link to the URL already held in currentUrl reloads that page; any other target
                // is loaded here and recorded. Returning true tells the WebView not to navigate on
                // its own, since the load is already issued.
                if (currentUrl != null && url != null && url.equals(currentUrl)) {
                    webView.reload();
                } else {
                    webView.loadUrl(url);
                    currentUrl = url;
                }
                return true;
            }

            @Override
            public final void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Newer API levels deliver a request object and older ones a plain string; both routes
            // funnel into handleUrlOverride so the behaviour matches.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                ServiceLog.log(TAG, "Override Url-2->" + uri);
                return handleUrlOverride(uri.toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                ServiceLog.log(TAG, "Override Url-1->" + url);
                return handleUrlOverride(url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // A fresh WebView is created for each window request, given the minimal settings,
                // and attached as a child of the requesting view so onDestroy can find and destroy
                // it.
                final WebView childView = new WebView(WebViewActivity.this);
                webViewInitialisation(childView);
                view.addView(childView);
                // Handing the child to the transport and sending the message is what completes the
                // window request; without sendToTarget the opener never receives the new window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                // The child only watches for PDF links; every other navigation stays inside the
                // child.
                childView.setWebViewClient(new WebViewClient() {

                    @Override
                    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

                        //Instruction PDFs are opened in the main webview through the Google Docs viewer
                        if (url.endsWith(".pdf")) {
                            // Example: a link ending in
                            // ".../docs/QR_Service_Registrations_Instructions_2019_DE.pdf" splits
                            // into two parts, the second being the file name, which
                            // findInstructionUrl matches to the DE entry. A URL without "docs/"
                            // yields one part and is ignored.
                            String sep[] = url.split("docs/");
                            if (sep.length > 1) {
                                ServiceLog.log(TAG, "Seprated==>" + sep[1].toString());
                                String instructionUrl = findInstructionUrl(sep[1]);
                                // An empty result means no configured manual matched, so nothing
                                // is loaded in the main view.
                                if (!instructionUrl.isEmpty() || instructionUrl.length() > 0) {
                                    webView.loadUrl(googleViewerPrefix + instructionUrl);
                                }
                            }


                        }
                        // False lets the child keep handling the URL itself, even after a PDF has
                        // been redirected to the main view.
                        return false;
                    }
                });

                // True reports that a window was created and handed over through the transport.
                return true;
            }

            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors load progress into the thin bar; b resets it to 0.
                progressBar.setProgress(newProgress);

            }

            @Override
            public final void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // In home mode a page titled exactly "Compressor" hides the scanner and web view,
                // starts ServiceActivity and finishes this activity; in service mode that title
                // has no effect.
                if (TextUtils.equals(title, "Compressor")) {
                    if (isHomeMode) {
                        scannerFab.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        Intent intent = new Intent(WebViewActivity.this, ServiceActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Any other title reveals the main layout, but only in home mode; service mode
                    // already made it visible in onCreate.
                    if (isHomeMode)
                        mainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Request code 1 must match the check in onActivityResult, or scan results are ignored.
        scannerFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(WebViewActivity.this, QRScannerActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    //Initialise webview opened as a new window
    private void webViewInitialisation(WebView v) {

        // Child windows get only these four settings; the storage, cookie and cache options of the
        // main view are not copied.
        v.getSettings().setJavaScriptEnabled(true);
        v.getSettings().setLoadWithOverviewMode(true);
        v.getSettings().setUseWideViewPort(true);
        v.getSettings().setSupportMultipleWindows(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results (request code 1) that finished with RESULT_OK are handled;
        // cancelled scans change nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                Date currentTime = Calendar.getInstance().getTime();
                // Entries are stamped as day, abbreviated month, four-digit year and 12-hour time
                // with an AM/PM marker, in the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                String dateString = dateFormat.format(currentTime);
                HistoryEntry historyEntry = null;
                // The oldest-position entry is removed only when exactly 50 entries are observed;
                // a null list or any other size skips the trim.
                if (historyList != null && historyList.size() == 50) {
                    historyViewModel.delete(historyList.get(historyList.size() - 1));
                }
                if (isWebUrl(result)) {
                    if (!result.startsWith("http")) {
                        result = "http://" + result;
                    }
                    currentUrl = result;
                    //load and Add url to history
                    loadPage(currentUrl);
                    // The scanner button rule mirrors b: hidden in home mode, and in service mode
                    // shown only for keyword URLs.
                    if (isHomeMode) {
                        loaderProgressBar.setVisibility(View.GONE);
                    } else {
                        if (containsScanKeyword(currentUrl)) {
                            if (!isHomeMode)
                                scannerFab.setVisibility(View.VISIBLE);
                        } else {
                            scannerFab.setVisibility(View.GONE);
                        }
                    }
                    // The stored entry uses the normalised URL, including any added scheme.
                    historyEntry = new HistoryEntry(currentUrl, dateString);

                } else {
                    //Add only result to history list
                    historyEntry = new HistoryEntry(result, dateString);
                    // A non-URL result is still stored as it was scanned, and the user is told
                    // through a dialog with a single OK button.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(getString(R.string.invalid_scan_response));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                // Both branches set historyEntry, so exactly one entry is inserted per successful
                // scan.
                historyViewModel.insert(historyEntry);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // System back walks the web history first and leaves the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rlBack:
                if (webView.canGoBack()) {
                    webView.goBack();
                    // currentUrl follows the navigation so that refresh and handleUrlOverride
                    // compare against the page now shown.
                    currentUrl = webView.getUrl();
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    ServiceLog.log(TAG, webBackForwardList.getCurrentItem().getUrl());
                }
                break;
            case R.id.rlNext:
                if (webView.canGoForward()) {
                    webView.goForward();
                    currentUrl = webView.getUrl();
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    ServiceLog.log(TAG, webBackForwardList.getCurrentItem().getUrl());
                }
                break;
            case R.id.rlHome:
                // Home swaps the icon, steps back once, then finishes the activity either way.
                homeIcon.setImageResource(R.mipmap.ic_home_e);
                onBackPressed();
                finish();
                break;
            case R.id.rlRefresh:
                // Refresh goes through loadPage, so it reconfigures the view and loads rather than
                // reloads.
                loadPage(currentUrl);
                break;
            // The rlHistory control opens the help page; its icon shows the alternate image for
            // 200 ms and then reverts.
            case R.id.rlHistory:
                loadPage(helpPage);
                helpIcon.setImageResource(R.mipmap.ic_help_e);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        helpIcon.setImageResource(R.mipmap.ic_help);
                    }
                }, 200);
                break;
        }
    }


    //Update Header and Footer visibility
    private void updateHeaderVisibility(String url) {
        ServiceLog.log(TAG, "HeaderUrl==>" + url);
        // The URL is only logged; the layout depends solely on isHomeMode, hiding the web view in
        // home mode and showing it with the progress bar otherwise.
        if (isHomeMode) {
            webViewContainer.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            scannerFab.setVisibility(View.GONE);
            headerImageLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            if (!isHomeMode) {
                webViewContainer.setVisibility(View.VISIBLE);
                webViewLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                headerImageLayout.setVisibility(View.GONE);
            } else {
                webViewContainer.setVisibility(View.VISIBLE);
                webViewLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    //Scan keyword contains in url.
    private boolean containsScanKeyword(final String key) {
        // True when the lowercased URL contains any keyword; for example ".../ScanKit.aspx?id=3"
        // contains "scankit.aspx". An empty keyword list always gives false.
        List<Boolean> isContainsList = new ArrayList<>();
        for (int i = 0; i < scanKeywords.size(); i++) {
            boolean isContains = key.toLowerCase().contains(scanKeywords.get(i));
            isContainsList.add(isContains);
        }
        if (isContainsList.contains(true)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_);

        // Runtime permissions are requested only on API 23 and above, and only for those not yet
        // granted, in a single request with code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA);
            int hasInternetPermission = ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.INTERNET);
            int hasReadExternalStore = ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalStore = ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (hasReadExternalStore != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWriteExternalStore != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasInternetPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(WebViewActivity.this, permissions.toArray(new String[permissions.size()]), 101);
            }
        }
        // Keywords are lowercased once here so containsScanKeyword compares lowercase to
        // lowercase.
        scanKeywords.add(confirmNewServicePage.toLowerCase());
        scanKeywords.add(scanCompressorPage.toLowerCase());
        scanKeywords.add(confirmCompressorPage.toLowerCase());
        scanKeywords.add(confirmKitPage.toLowerCase());
        scanKeywords.add(scanKitPage.toLowerCase());
        scanKeywords.add(qrStartPage.toLowerCase());
        // Inserted in EN, DE, FR, ES, IT order, which findInstructionUrl scans first to last.
        instructionUrls.add(instructionUrlEn);
        instructionUrls.add(instructionUrlDe);
        instructionUrls.add(instructionUrlFr);
        instructionUrls.add(instructionUrlEs);
        instructionUrls.add(instructionUrlIt);
        //Initialisation
        backButton = (RelativeLayout) findViewById(R.id.rlBack);
        refreshButton = (RelativeLayout) findViewById(R.id.rlRefresh);
        nextButton = (RelativeLayout) findViewById(R.id.rlNext);
        scannerFab = (ImageView) findViewById(R.id.fbScanner);
        progressBar = (ProgressBar) findViewById(R.id.pbWebView);
        helpButton = (RelativeLayout) findViewById(R.id.rlHistory);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        webViewContainer = (LinearLayout) findViewById(R.id.llWebView);
        webViewLayout = (RelativeLayout) findViewById(R.id.rlWebView);
        headerImageLayout = (RelativeLayout) findViewById(R.id.rlHeaderImage);
        footerLayout = (RelativeLayout) findViewById(R.id.rlFooter);
        homeLayout = (RelativeLayout) findViewById(R.id.rlHome);
        loaderProgressBar = (ProgressBar) findViewById(R.id.pbWebViewLoader);
        centerLayout = (RelativeLayout) findViewById(R.id.rlCenter);
        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        helpIcon = (ImageView) findViewById(R.id.ivHistory);
        homeIcon = (ImageView) findViewById(R.id.ivHome);
        //Initial Disable
        backButton.setEnabled(false);
        // Back and next stay disabled until b finds web history in that direction.
        nextButton.setEnabled(false);
        //initialize webview
        webView = (AdvancedWebView) findViewById(R.id.webview);
        //add click listeners
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        //Check for service url if service page opened.
        if (getIntent().hasExtra(ServiceKeys.serviceUrl)) {
            // A service URL extra switches to service mode: it replaces the start page, shows the
            // web view and main layout, insets the view by 10 px on each side and keeps the centre
            // area above the footer.
            isHomeMode = false;
            currentUrl = getIntent().getStringExtra(ServiceKeys.serviceUrl);
            ServiceLog.log(TAG, "Service Url-->" + currentUrl);
            updateHeaderVisibility(currentUrl);
            mainLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            wlp.leftMargin = 10;
            wlp.rightMargin = 10;
            wlp.topMargin = 10;
            wlp.bottomMargin = 10;
            webView.setLayoutParams(wlp);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            rl.addRule(RelativeLayout.ABOVE, R.id.rlFooter);
            centerLayout.setLayoutParams(rl);
        }

        // The loader shows only in home mode until b or onActivityResult hides it.
        if (isHomeMode)
            loaderProgressBar.setVisibility(View.VISIBLE);
        else
            loaderProgressBar.setVisibility(View.GONE);

        //soft keyboard visibility listener
        SoftKeyboardListener keyboardListener = new SoftKeyboardListener(this);
        // The window must resize for the keyboard; an adjust mode of ADJUST_NOTHING aborts
        // creation with an exception.
        int flagsToCheck = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        long softInputAdjust = getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        if ((softInputAdjust & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == flagsToCheck) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        } else {
            View activityRoot = b.a.a.a.b_2.a(this);
            b_2$2 listener = new b_2$2(activityRoot, keyboardListener);
            activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            d unregistrar = new d(this, listener);
            getApplication().registerActivityLifecycleCallbacks(new b_2$1(this, unregistrar));
        }
        //Load url
        loadPage(currentUrl);


        //Initialize History ViewModel
        historyViewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);
        // The observer is bound to this activity's lifecycle and keeps historyList current for the
        // trim in onActivityResult.
        historyViewModel.history.observe(this, new HistoryObserver(this));


    }

    /**
     * Returns the first configured manual URL that contains the key, for example a key ending
     * "_FR.pdf" gives instructionUrlFr; returns an empty string when none matches.
     */
    public String findInstructionUrl(String key) {
        for (int i = 0; i < instructionUrls.size(); i++) {
            if (instructionUrls.get(i).contains(key)) {
                return instructionUrls.get(i).toString();
            }
        }
        return "";
    }

    @Override
    public void a(String url) {
        // The scanner button shows only in service mode on a keyword URL and hides on every other
        // URL; the header layout is then refreshed.
        ServiceLog.log(TAG, "PageStarTUrl-->" + url);
        if (containsScanKeyword(url)) {
            if (!isHomeMode)
                scannerFab.setVisibility(View.VISIBLE);
        } else {
            scannerFab.setVisibility(View.GONE);
        }
        updateHeaderVisibility(url);
    }

    @Override
    public void b(String url) {
        // Hides the home-mode loader, or in service mode reapplies the scanner-button rule for
        // this URL.
        if (isHomeMode)
            loaderProgressBar.setVisibility(View.GONE);
        else {
            if (containsScanKeyword(url)) {
                if (!isHomeMode)
                    scannerFab.setVisibility(View.VISIBLE);
            } else {
                scannerFab.setVisibility(View.GONE);
            }
        }

        progressBar.setProgress(0);
        // Recording the URL here keeps refresh and link comparison in step with redirects; back
        // and next are then enabled, with their highlighted icons, only when the web history
        // allows that direction.
        currentUrl = url;
        //Enable back and next buttons according to the webview history
        if (webView.canGoBack()) {
            backIcon.setImageResource(R.mipmap.ic_rewind_e);
            backButton.setEnabled(true);
        } else {
            backIcon.setImageResource(R.mipmap.ic_rewind);
            backButton.setEnabled(false);
        }

        if (webView.canGoForward()) {
            nextIcon.setImageResource(R.mipmap.ic_ff_e);
            nextButton.setEnabled(true);
        } else {
            nextIcon.setImageResource(R.mipmap.ic_ff);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void c(String url) {
        // Only logs the URL; no download is started.
        ServiceLog.log(TAG, "Download String" + url);
    }
}
