/*
 * Acts as the portal menu: each tapped menu row, icon or help link opens WebViewActivity with one
 * of the fixed portal URLs under the ServiceKeys.serviceUrl extra. The floating button starts
 * QRScannerActivity for a result with request code 1. onActivityResult then stores the scanned
 * text in history through HistoryViewModel, opening it in the web view when it looks like a URL
 * and showing an alert otherwise. An observer keeps the history field pointed at the latest list,
 * so the result handler can cap history at 50 entries.
 */
package com.renronex.denver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renronex.denver.R;
import com.renronex.denver.model.HistoryEntry;
import com.renronex.denver.service.ServiceKeys;
import com.renronex.denver.service.ServiceLog;
import com.renronex.denver.viewmodel.HistoryViewModel;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity containing navigation to web portal using buttons
 */
public class ServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ServiceActivity.class.getName();
    /**
     * Portal pages handed to WebViewActivity through the serviceUrl extra.
     */
    String startServiceUrl = "https://service-portal.example/MobileService/QRStartService.aspx";
    String closeServiceUrl = "https://service-portal.example/MobileService/QRCloseServiceJob.aspx";
    String helpUrl = "https://service-portal.example/MobileService/QRHelp.aspx";
    String confirmNewServiceUrl = "https://service-portal.example/MobileService/ConfirmNewService.aspx";
    String scanCompressorUrl = "https://service-portal.example/MobileService/ScanCompressor.aspx";
    String scanKitUrl = "https://service-portal.example/MobileService/ScanKit.aspx";
    String confirmCompressorUrl = "https://service-portal.example/MobileService/ConfirmCompressor.aspx";
    String confirmKitUrl = "https://service-portal.example/MobileService/ConfirmKit.aspx";
    //Layouts
    RelativeLayout startServiceLayout, closeServiceLayout, helpLayout, scanCompressorLayout, scanServiceKitsLayout;
    //Icons
    FloatingActionButton scannerFab;
    ImageView startServiceIcon, closeServiceIcon, helpIcon, scanCompressorIcon, scanServiceKitsIcon;
    TextView helpText;

    //History list
    List<HistoryEntry> history;
    //History view model
    private HistoryViewModel viewModel;

    /**
     * Check if url string is valid url
     * @param url string to check
     * @return boolean
     */
    private static boolean isValidUrl(CharSequence url) {
        // Empty or null input is rejected first. Otherwise the text passes if Patterns.WEB_URL
        // matches all of it. Failing that, it still passes when URLUtil sees an http or https
        // scheme and java.net.URL can parse it; a parse exception leaves it false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Pattern urlPattern = Patterns.WEB_URL;
        boolean isURL = urlPattern.matcher(url).matches();

        if (!isURL) {
            // Concatenation turns any CharSequence into a String for the URL checks.
            String urlString = url + "";
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    isURL = true;
                } catch (Exception e) {
                }
            }
        }

        return isURL;

    }


    /**
     * Save url scanned by QR scanner to the database
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code the scanner button uses, so only scanner results are handled here;
        // the scanned text arrives in the "result" extra, and results other than RESULT_OK save
        // nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                Calendar cal = Calendar.getInstance();
                Date date = cal.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                // The format shows only minutes, as day-month-year with 12-hour time and an AM/PM
                // marker.
                String currentDate = dateFormat.format(date);
                HistoryEntry entry = null;
                // When the observed list holds exactly 50 entries, its last element is deleted
                // before the new entry is inserted, keeping the count at 50. With 49 entries
                // nothing is deleted and the insert makes 50.
                if (history != null && history.size() == 50)
                    viewModel.delete(history.get(history.size() - 1));
                if (isValidUrl(result)) {
                    result = result.startsWith("http") ? result : "http://" + result;

                    // Valid URLs are recorded with the prefixed text and opened in the web view.
                    entry = new HistoryEntry(result, currentDate);
                    Intent in = new Intent(this, WebViewActivity.class);
                    in.putExtra(ServiceKeys.serviceUrl, result);
                    startActivity(in);
                } else {
                    // Invalid text is still recorded unchanged, and an alert with an OK button
                    // that only dismisses it tells the user.
                    entry = new HistoryEntry(result, currentDate);
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getString(R.string.invalid_scan_response));
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                // Runs in both branches, after the optional delete, so every successful scan
                // result is saved.
                viewModel.insert(entry);
            }

        }
    }

    /**
     * Navigation buttons on click listeners set
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // One intent serves every case; the switches only add the URL extra. Each view registered
        // in onCreate matches a case, so every launch from here carries a URL.
        Intent in = new Intent(this, WebViewActivity.class);
        // The outer switch groups the five layouts and three icons; the inner one picks their URL.
        switch (id) {
            case R.id.rlStartService:
            case R.id.rlHelp:
            case R.id.rlCloseService:
            case R.id.ivStartService:
            case R.id.ivHelp:
            case R.id.ivCloseService:
            case R.id.rlScanCompressor:
            case R.id.rlScanServiceKits:
                switch (id) {
                    case R.id.rlStartService:
                    case R.id.ivStartService:
                        // Only the start, help and close choices are logged through ServiceLog.
                        ServiceLog.log(TAG,"Start Service");
                        in.putExtra(ServiceKeys.serviceUrl, startServiceUrl);
                        break;

                    case R.id.rlHelp:
                    case R.id.ivHelp:
                        ServiceLog.log(TAG,"Help");
                        in.putExtra(ServiceKeys.serviceUrl, helpUrl);
                        break;

                    case R.id.rlCloseService:
                    case R.id.ivCloseService:
                        ServiceLog.log(TAG,"Close Service");
                        in.putExtra(ServiceKeys.serviceUrl, closeServiceUrl);
                        break;

                    case R.id.rlScanCompressor:
                        in.putExtra(ServiceKeys.serviceUrl, scanCompressorUrl);
                        break;

                    case R.id.rlScanServiceKits:
                        in.putExtra(ServiceKeys.serviceUrl, scanKitUrl);
                        break;


                }

                break;

            // The underlined help text opens the same page as the help row and icon, without
            // logging.
            case R.id.tvReadHelp:
                in.putExtra(ServiceKeys.serviceUrl, helpUrl);
                break;
        }
        startActivity(in);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        findViewById(R.id.toolbar);
        scannerFab = (FloatingActionButton) findViewById(R.id.fbScanner);
        startServiceLayout = (RelativeLayout) findViewById(R.id.rlStartService);
        closeServiceLayout = (RelativeLayout) findViewById(R.id.rlCloseService);
        helpLayout = (RelativeLayout) findViewById(R.id.rlHelp);

        scanCompressorLayout = (RelativeLayout) findViewById(R.id.rlScanCompressor);
        scanServiceKitsLayout = (RelativeLayout) findViewById(R.id.rlScanServiceKits);

        startServiceIcon = (ImageView) findViewById(R.id.ivStartService);
        closeServiceIcon = (ImageView) findViewById(R.id.ivCloseService);
        helpIcon = (ImageView) findViewById(R.id.ivHelp);
        scanCompressorIcon = (ImageView) findViewById(R.id.ivScanCompressor);
        scanServiceKitsIcon = (ImageView) findViewById(R.id.ivScanServiceKits);
        helpText = (TextView) findViewById(R.id.tvReadHelp);
        Typeface type = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        // ORs in the underline flag, keeping the text's existing paint flags.
        helpText.setPaintFlags(helpText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        startServiceIcon.setOnClickListener(this);
        closeServiceIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        startServiceLayout.setOnClickListener(this);
        closeServiceLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        scanCompressorLayout.setOnClickListener(this);
        scanServiceKitsLayout.setOnClickListener(this);
        helpText.setOnClickListener(this);
        scannerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent in = new Intent(ServiceActivity.this, QRScannerActivity.class);
                // Request code 1 must match the check in onActivityResult, or scan results are
                // ignored.
                startActivityForResult(in, 1);
            }
        });

        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);

        viewModel.history.observe(this, new Observer<List<HistoryEntry>>() {
            @Override
            public final void onChanged(List<HistoryEntry> list) {
                // Only keeps a reference to the newest list; nothing on this screen redraws from
                // it.
                history = list;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
