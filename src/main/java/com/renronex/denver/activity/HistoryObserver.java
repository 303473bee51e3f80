package com.renronex.denver.activity;

import android.arch.lifecycle.Observer;

import java.util.List;

final class HistoryObserver implements Observer {
    final WebViewActivity activity;

    HistoryObserver(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        this.activity.historyList = (List) obj;
    }
}
