/*
 * Makes the owning WebViewActivity's footer visible when run; SoftKeyboardListener posts it on a
 * Handler 200 ms after receiving false.
 */
package com.renronex.denver.activity;

import android.view.View;

final class FooterShowRunnable implements java.lang.Runnable {
    final SoftKeyboardListener listener;

    FooterShowRunnable(SoftKeyboardListener softKeyboardListener) {
        this.listener = softKeyboardListener;
    }

    @Override
    public final void run() {
        this.listener.activity.footerLayout.setVisibility(View.VISIBLE);
    }
}
