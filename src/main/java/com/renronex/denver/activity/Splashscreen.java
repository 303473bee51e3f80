/*
 * Shows a splash layout for two seconds. It first starts Crashlytics crash reporting through
 * Fabric and clears all web cookies, then opens WebViewActivity and finishes itself, so back does
 * not return to the splash.
 */
package com.renronex.denver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.renronex.denver.R;

import io.fabric.sdk.android.Fabric;

/**
 * Activity containing the splash screen
 */
public class Splashscreen extends AppCompatActivity {
    String startUrl = "https://service-portal.example/MobileService/QRStartService.aspx";
    private final Handler handler = new Handler();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        Fabric.with(this, new Crashlytics());
        CookieSyncManager.createInstance(this);

        // Clearing cookies from previous session
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // The handler is a field so onDestroy can remove this pending callback; 2000L is the delay
        // in milliseconds.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {

               Intent loginIntent = new Intent(Splashscreen.this, WebViewActivity.class);
                startActivity(loginIntent);
                finish();
            }
        }, 2000L);

    }

    // Leaving the splash before the delay ends cancels the web view's opening.
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
