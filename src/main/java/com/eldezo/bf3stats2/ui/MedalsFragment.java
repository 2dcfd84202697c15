/*
 * Shows the medal grid for the player held by the app-wide stats manager and keeps the grid in
 * step with player changes. The adapter is built once the activity exists and is primed with the
 * current stats. The fragment then listens for player switches until its view is destroyed, and it
 * ignores stats refreshes.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats3.R;

public class MedalsFragment extends Fragment implements StatsListener
{
    final PlayerStatsManager playerManager;
    final ImageLoader imageLoader;
    MedalGridAdapter adapter;

    public MedalsFragment()
    {
        // Both are taken from the App singleton when the fragment is constructed, and the adapter
        // reaches them through its host.
        this.playerManager = App.getInstance().getPlayerStore();
        this.imageLoader = App.getInstance().getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.medals, container, /* attach: */ false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter calls getActivity in its constructor, so it is built here and not in the
        // fragment's constructor.
        adapter = new MedalGridAdapter(this);
        adapter.setPlayer(playerManager.getCurrentStats());

        final GridView grid = (GridView) getView().findViewById(R.id.grdMedals);
        grid.setAdapter(adapter);
        // Registered last, so a callback never finds the adapter unset.
        playerManager.addListener(this);
    }

    @Override
    public void onDestroyView()
    {
        playerManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed()
    {
        //not interested
    }

    @Override
    public void onPlayerChanged(final PlayerData player)
    {
        // setPlayer and its redraw are posted to the UI thread, whatever thread delivers the
        // callback.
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
