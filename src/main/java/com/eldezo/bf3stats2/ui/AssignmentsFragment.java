/*
 * Shows the current player's assignments, filtered by a finished checkbox and a group spinner.
 * onActivityCreated reads the current player from the PlayerStatsManager, builds and loads the
 * adapter, binds both widgets and only then registers as a StatsListener; onDestroyView removes
 * that registration and the sorter's header listeners. Toggling the checkbox, choosing a group and
 * a player change all lead to adapter.refresh(), and a player change is posted to the UI thread
 * first.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

public class AssignmentsFragment extends Fragment implements StatsListener {

    private final PlayerStatsManager dataManager;
    /**
     * Taken once at construction; the adapter reads assignments and groups from it.
     */
    final DataStructure stats;
    /**
     * Written in onPlayerChanged and read by the adapter on the UI thread.
     */
    volatile PlayerData player;
    AssignmentAdapter adapter;

    public AssignmentsFragment() {
        this.dataManager = App.getInstance().getPlayerStore();
        this.stats = dataManager.getDataStructure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.assignments, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // May be null, in which case the first refresh leaves the list empty.
        player = dataManager.getCurrentStats();
        adapter = new AssignmentAdapter(this);
        // Runs before the spinner has an adapter, so its selected item is null and all groups are
        // loaded.
        adapter.refresh();
        ListView grid = (ListView) getView().findViewById(R.id.grdAssignments);
        grid.setFastScrollEnabled(true);
        grid.setAdapter(adapter);
        bindFinishedCheckbox();
        setupGroupSpinner();
        // Registered last so any callback finds the adapter and views already built.
        dataManager.addListener(this);
    }

    private void bindFinishedCheckbox() {
        CheckBox chkFinished = (CheckBox) getView().findViewById(R.id.chkFinishedAssignments);
        chkFinished.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                adapter.refresh();
            }
        });
    }

    private void setupGroupSpinner() {
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinnerAssignmentGroups);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                stats.getStats().getAssignmentGroups());
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(groupAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps a late player change from refreshing a view that is being torn
        // down.
        dataManager.removeListener(this);
        adapter.resetSorter();
        super.onDestroyView();
    }


    @Override
    public void onPlayerChanged(final PlayerData newData) {
        this.player = newData;
        // The refresh reads widgets and notifies the list, so it has to run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //WORKAROUND FOR BUG 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStatsRefreshed() {
    }
}
