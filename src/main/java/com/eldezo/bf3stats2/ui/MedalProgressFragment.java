/*
 * Lists medal progress for the current player in a ListView backed by MedalProgressAdapter, fed
 * from the shared player stats manager. The adapter receives the current stats before the fragment
 * registers as a listener. Later changes are posted to the UI thread and passed straight to
 * adapter.setPlayer. On view destruction the listener is removed before the adapter is released.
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

public class MedalProgressFragment extends Fragment implements StatsListener {
    final PlayerStatsManager dataManager;
    final ImageLoader imageLoader;

    MedalProgressAdapter adapter;

    public MedalProgressFragment() {
        dataManager = App.getInstance().getPlayerStore();
        imageLoader = App.getInstance().getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.medal_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is built each time the activity is created for this fragment, and it is
        // bound to the freshly inflated list.
        adapter = new MedalProgressAdapter(this);
        ListView lstMedals = (ListView)getView().findViewById(R.id.lstMedals);
        lstMedals.setAdapter(adapter);
        adapter.setPlayer(dataManager.getCurrentStats());
        dataManager.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before release so no new player is scheduled for an adapter
        // being released.
        dataManager.removeListener(this);

        adapter.release();

        super.onDestroyView();
    }

    @Override
    public void onPlayerChanged(final PlayerData playerData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The player goes directly to the adapter, since this fragment keeps no player of
                // its own.
                adapter.setPlayer(playerData);
            }
        });
    }

    @Override
    public void onStatsRefreshed() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Workaround for bug 19917 */
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The dummy entry is added before the superclass saves, so outState always holds at least
        // this one key.
        super.onSaveInstanceState(outState);
    }
}
