/*
 * Helper run under Robolectric that imitates a launcher tap. It resolves the package's launch
 * intent and builds and sets up that activity. It then lets two seconds of main-looper time pass
 * so the splash can start its successor. Finally it builds the next activity and prints the URL
 * its web view was asked to load. Both activity classes are resolved by name from the intents, so
 * the helper follows whatever the manifest and the splash choose.
 */
package com.renronex.denver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does: mvn -B test -Dtest=LaunchApp.
 * Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activity(launch), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());

        // Two seconds covers the splash delay, which AppTest pins at 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activity(next), next).setup().get();
        WebView webView = screen.findViewById(R.id.webview);
        System.out.println("Opened " + screen.getClass().getSimpleName() + ", loading " + shadowOf(webView).getLastLoadedUrl());
    }

    private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
