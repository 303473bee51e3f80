/*
 * Binds a list of HistoryEntry items to history rows, showing each entry's result and time. It
 * keeps the caller's list reference, so the owner changes that list and calls notifyDataSetChanged
 * to refresh the rows.
 */
package com.renronex.denver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renronex.denver.R;
import com.renronex.denver.model.HistoryEntry;

import java.util.List;

/**
 * Adapter for history ListView
 */
public final class HistoryAdapter extends BaseAdapter {
    List<HistoryEntry> entries;
    Activity activity;

    public HistoryAdapter(Activity activity, List<HistoryEntry> entries) {
        super();
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change when entries shift in the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused and only missing rows are inflated, taking the parent's layout
        // params without being added to it.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.layout_itemhistory, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tvHistory);
        TextView timeText = (TextView) convertView.findViewById(R.id.tvTime);
        // Both texts are read from the entry at the same position and shown through toString.
        textView.setText(this.entries.get(position).result.toString());
        timeText.setText(this.entries.get(position).time.toString());
        return convertView;
    }
}
