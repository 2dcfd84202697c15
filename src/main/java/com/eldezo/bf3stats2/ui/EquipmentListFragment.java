/*
 * A list fragment that shows equipment stats and follows player changes from the store.
 * onActivityCreated builds the adapter, gives it the current stats, enables fast scroll, attaches
 * it and then registers as a listener. onDestroyView unregisters. Player changes are posted to the
 * UI thread before they reach the adapter, and stats refreshes are ignored.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;

public class EquipmentListFragment extends ListFragment implements StatsListener {

    EquipmentListAdapter adapter;
    private final PlayerStatsManager dataSource;

    public EquipmentListFragment() {
        dataSource = App.getInstance().getPlayerStore();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new EquipmentListAdapter(this);
        // Gives the adapter its player before it is attached, so the first draw already has stats.
        adapter.setPlayerData(dataSource.getCurrentStats());
        getListView().setFastScrollEnabled(true);
        setListAdapter(adapter);
        dataSource.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops player callbacks from reaching the adapter once the view is gone.
        dataSource.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed() {
    }

    @Override
    public void onPlayerChanged(final PlayerData data) {
        // Posted with runOnUiThread so setPlayerData and its notify run on the UI thread, whatever
        // thread delivers the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setPlayerData(data);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Bug 19917:
         * Ensure there is at least one key/value pair in the Bundle that
         * will be saved here.
         */
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }
}
