/*
 * Hosts the weapon list and drives a WeaponListAdapter from the player stats store.
 * onActivityCreated builds the adapter after the view exists, attaches it to the list, loads the
 * current stats and subscribes for player changes. onDestroyView unsubscribes first, then resets
 * the adapter.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats3.R;

public class WeaponsFragment extends Fragment implements StatsListener{

    final PlayerStatsManager dataSource = App.getInstance().getPlayerStore();
    final ImageLoader imageLoader = App.getInstance().getImageLoader();
    WeaponListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weapons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new WeaponListAdapter(this);
        ListView lstWeapons = (ListView) getView().findViewById(R.id.lstWeapons);
        lstWeapons.setAdapter(adapter);
        // Current stats are applied before subscribing, so the list shows data even if no change
        // event follows.
        adapter.setPlayer(dataSource.getCurrentStats());
        dataSource.addListener(this);
    }

    @Override
    public void onDestroyView() {
        dataSource.removeListener(this);
        adapter.reset();
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed() {

    }

    @Override
    public void onPlayerChanged(final PlayerData playerData) {
        // Player changes are applied on the UI thread, since the adapter is attached to a
        // ListView.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setPlayer(playerData);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed key and value into the saved state ahead of the superclass's own entries.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
