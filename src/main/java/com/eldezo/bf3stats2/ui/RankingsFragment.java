/*
 * Shows the rankings list for the current player of the app-wide stats manager and follows player
 * switches while its view exists. The adapter gets the current stats when it is created.
 * onDestroyView unregisters the listener and then releases the adapter before the view goes away.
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
import com.eldezo.bf3stats3.R;

/**
 * Fragment that shows the player's rankings in a list.
 */
public class RankingsFragment extends Fragment implements StatsListener
{
    private final PlayerStatsManager playerManager;
    RankingAdapter adapter;

    public RankingsFragment()
    {
        this.playerManager = App.getInstance().getPlayerStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.rankings, container, /*attach*/ false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Built here and not in the constructor, because the activity and the inflated view are
        // only ready now.
        adapter = new RankingAdapter(this, playerManager.getCurrentStats());

        final ListView list = (ListView) getView().findViewById(R.id.lstRankings);
        list.setAdapter(adapter);

        // Added after the adapter is set, so onPlayerChanged always has an adapter to update.
        playerManager.addListener(this);
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering before release stops further player-change callbacks from being queued for
        // the released adapter.
        playerManager.removeListener(this);
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed()
    {
        //noop: not interested
    }

    @Override
    public void onPlayerChanged(final PlayerData player)
    {
        // Posts the change to the UI thread, where the list redraws.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.setPlayer(player);
            }
        });
    }

    /**
     * Workaround for Android bug 19917: stores a dummy entry in the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
