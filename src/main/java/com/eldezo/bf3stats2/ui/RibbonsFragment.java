/*
 * Shows the player's ribbons in a grid and keeps them in step with the player store. The adapter
 * is built once the activity exists, given the current stats and attached, and only then is the
 * fragment registered as a listener; the fragment unregisters when its view is destroyed.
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

public class RibbonsFragment extends Fragment implements StatsListener {
	RibbonAdapter adapter;

	/* package */ final PlayerStatsManager playerRepository = App.getInstance().getPlayerStore();
	/* package */ final ImageLoader imageLoader = App.getInstance().getImageLoader();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ribbons, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// RibbonAdapter's constructor uses getActivity() for its inflater and dialog, so the
		// adapter is built here, after the activity exists.
		super.onActivityCreated(savedInstanceState);
		// Create adapter, then bind fragment
		adapter = new RibbonAdapter(this);
		adapter.setPlayer(playerRepository.getCurrentStats());
		GridView view = (GridView) getView().findViewById(R.id.grdRibbons);
		view.setAdapter(adapter);
		playerRepository.addListener(this);
	}

	@Override
	public void onDestroyView() {
		playerRepository.removeListener(this);
		super.onDestroyView();
	}

	/* Data Update */

	@Override
	public void onPlayerChanged(final PlayerData newPlayer) {
		// The adapter update calls notifyDataSetChanged, which must run on the UI thread, so the
		// update is posted there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setPlayer(newPlayer);
			}
		});
	}

	@Override
	public void onStatsRefreshed() {
		// Empty
	}

	/* Boilerplate */

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//noinspection HardCodedStringLiteral
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
