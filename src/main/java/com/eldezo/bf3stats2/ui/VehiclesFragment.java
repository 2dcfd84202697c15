/*
 * Shows the vehicle list and keeps it in step with the player stats store. onActivityCreated
 * creates the adapter once both the fragment view and the activity's header views exist. It then
 * gives the adapter the current stats and registers the fragment for player changes. onDestroyView
 * undoes both steps in reverse order.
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

public class VehiclesFragment extends Fragment implements StatsListener{

    final PlayerStatsManager dataSource = App.getInstance().getPlayerStore();
    final ImageLoader imageLoader = App.getInstance().getImageLoader();
    VehicleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vehicles, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new VehicleAdapter(this);
        ListView lstVehicles = (ListView) getView().findViewById(R.id.lstVehicles);
        lstVehicles.setAdapter(adapter);
        adapter.setPlayer(dataSource.getCurrentStats());
        dataSource.addListener(this);
    }

    @Override
    public void onDestroyView() {
        dataSource.removeListener(this);
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed() {

    }

    @Override
    public void onPlayerChanged(final PlayerData newPlayer) {
        // Callbacks are posted to the UI thread because setPlayer changes adapter data and
        // notifies the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setPlayer(newPlayer);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores a fixed key and value in the outgoing state before the superclass saves its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
