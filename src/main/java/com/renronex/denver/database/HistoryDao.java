package com.renronex.denver.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.renronex.denver.model.HistoryEntry;

import java.util.List;

@Dao
public interface HistoryDao {

    @Insert
    void insert(HistoryEntry historyEntry);

    @Delete
    void delete(HistoryEntry historyEntry);

    /**
     * Newest first, so the last entry in the list is the oldest.
     */
    @Query("SELECT * FROM history ORDER BY id DESC")
    LiveData<List<HistoryEntry>> getHistory();
}
