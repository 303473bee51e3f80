/*
 * Room database that holds only the history table, stored in the file history.db; getInstance
 * builds one process-wide instance on first use and hands that same object to every later caller.
 */
package com.renronex.denver.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.renronex.denver.model.HistoryEntry;

@Database(entities = {HistoryEntry.class}, version = 1, exportSchema = false)
public abstract class HistoryDatabase extends RoomDatabase {

    private static HistoryDatabase instance;

    public abstract HistoryDao historyDao();

    // This method is synchronized, so two threads that call it at the same time on first use
    // cannot build two instances. It builds from the application context, so the singleton never
    // keeps a reference to an activity.
    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), HistoryDatabase.class, "history.db").build();
        }
        return instance;
    }
}
