package com.renronex.denver.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One scan in the history: the scanned text and the time it was scanned.
 */
@Entity(tableName = "history")
public class HistoryEntry {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String result;
    /**
     * The time is stored as formatted text, not as a timestamp, so date order cannot be sorted on;
     * the newest-first order comes from the id.
     */
    public String time;

    public HistoryEntry(String result, String time) {
        this.result = result;
        this.time = time;
    }
}
