/*
 * Exposes the history list as LiveData, taken once from HistoryRepository, for UI observers.
 * Inserts go through the repository. Deletes skip the repository and run on an AsyncTask that
 * calls the DAO from a HistoryDatabase instance obtained at construction.
 */
package com.renronex.denver.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.renronex.denver.model.HistoryEntry;
import com.renronex.denver.repository.HistoryRepository;
import com.renronex.denver.database.HistoryDatabase;

import java.util.List;

public class HistoryViewModel extends AndroidViewModel {

    public LiveData<List<HistoryEntry>> history;
    private HistoryRepository repository;
    private HistoryDatabase database;

    public HistoryViewModel(Application application) {
        super(application);
        repository = new HistoryRepository(application);
        // This is the repository's own LiveData reference, so observers see whatever the
        // repository publishes.
        history = repository.history;
        database = HistoryDatabase.getInstance(application);
    }


    public final void insert(HistoryEntry historyEntry) {
        repository.insert(historyEntry);

    }

    public final void delete(HistoryEntry historyEntry) {
        new DeleteTask(database).execute(historyEntry);
    }

    /**
     * The class is static, so the task holds only the database and not the ViewModel. It can
     * finish after the ViewModel is cleared without keeping it alive.
     */
    static final class DeleteTask extends AsyncTask<HistoryEntry, Void, Void> {

        private HistoryDatabase database;

        DeleteTask(HistoryDatabase database) {
            this.database = database;
        }

        @Override
        protected final Void doInBackground(final HistoryEntry... params) {
            // Only the first argument is deleted, and calling execute with no entries would throw
            // an ArrayIndexOutOfBoundsException here.
            database.historyDao().delete(params[0]);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
