/*
 * Shows the saved scan history in a list that follows the HistoryViewModel's live data. The
 * adapter is built once around the history list. Each observed change refills that same list in
 * place and asks the adapter to redraw, so the adapter and the activity always share one list
 * instance. The action bar's up arrow goes back.
 */
package com.renronex.denver.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.renronex.denver.R;
import com.renronex.denver.adapter.HistoryAdapter;
import com.renronex.denver.model.HistoryEntry;
import com.renronex.denver.viewmodel.HistoryViewModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private static final String TAG =  HistoryActivity.class.getName();

    HistoryAdapter adapter;
    ListView historyList;
    /**
     * Created up front and never reassigned, because HistoryAdapter keeps this exact reference.
     * The observer must clear and add to it rather than assign a new list, or the rows would stop
     * updating.
     */
    List<HistoryEntry> history = new ArrayList<>();
    private HistoryViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Scan History");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //init ui elements
        historyList = (ListView) findViewById(R.id.lvHistory);

        //init listView adapter
        adapter = new HistoryAdapter(this, history);
        historyList.setAdapter(adapter);

        //initialize history list
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);

        // Each change replaces the contents of history with the delivered list, then redraws the rows.
        viewModel.history.observe(this, new Observer<List<HistoryEntry>>() {
            @Override
            public final void onChanged(List<HistoryEntry> list) {
                history.clear();
                history.addAll(list);
                //notify adapter on change
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the up arrow has an action, yet true is returned for every item, so no menu
        // selection falls through to default handling.
        if(i==android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
