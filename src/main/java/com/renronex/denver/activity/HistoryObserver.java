/*
 * Mirrors each observed history list into WebViewActivity.historyList, where onActivityResult
 * checks its size before inserting a scan; the field is null until the first update.
 */
package com.renronex.denver.activity;

import android.arch.lifecycle.Observer;

import com.renronex.denver.model.HistoryEntry;

import java.util.List;

final class HistoryObserver implements Observer<List<HistoryEntry>> {
    final WebViewActivity activity;

    HistoryObserver(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public final void onChanged(List<HistoryEntry> history) {
        this.activity.historyList = history;
    }
}
