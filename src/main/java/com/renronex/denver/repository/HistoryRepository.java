/*
 * Wraps the history DAO for callers. The constructor gets the singleton database and keeps one
 * LiveData of the whole history, newest first. insert hands each entry to an AsyncTask so the
 * write runs on a background thread, because Room rejects main-thread queries by default.
 */
package com.renronex.denver.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.renronex.denver.database.HistoryDao;
import com.renronex.denver.database.HistoryDatabase;
import com.renronex.denver.model.HistoryEntry;

import java.util.List;

/**
 * Reads the history and inserts into it; inserts run off the calling thread.
 */
public class HistoryRepository {

    public LiveData<List<HistoryEntry>> history;
    private HistoryDao historyDao;

    public HistoryRepository(Application application) {
        historyDao = HistoryDatabase.getInstance(application).historyDao();
        history = historyDao.getHistory();
    }

    public void insert(HistoryEntry historyEntry) {
        // Returns at once; the new row reaches readers later, when the history LiveData emits
        // again.
        new InsertTask(historyDao).execute(historyEntry);
    }

    /**
     * The task is static, so it holds no reference to the repository. Only params[0] is inserted,
     * so any further entries passed to execute are ignored.
     */
    static final class InsertTask extends AsyncTask<HistoryEntry, Void, Void> {

        private HistoryDao historyDao;

        InsertTask(HistoryDao historyDao) {
            this.historyDao = historyDao;
        }

        @Override
        protected final Void doInBackground(final HistoryEntry... params) {
            historyDao.insert(params[0]);
            return null;
        }
    }
}
