/*
 * Toggles WebViewActivity's footer from a boolean: true hides it at once, while false shows it
 * again 200 ms later through a posted FooterShowRunnable. onCreate creates and wires this
 * listener.
 */
package com.renronex.denver.activity;

import android.os.Handler;
import android.view.View;

import b.a.a.a.c;

final class SoftKeyboardListener implements c {
    final WebViewActivity activity;

    SoftKeyboardListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public final void a(boolean shown) {
        if (shown) {
            this.activity.footerLayout.setVisibility(View.GONE);
            return;
        }
        new Handler().postDelayed(new FooterShowRunnable(this), 200);
    }
}
