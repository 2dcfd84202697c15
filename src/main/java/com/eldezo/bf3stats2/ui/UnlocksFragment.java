/*
 * Shows the player's unlocks in a list and reloads it when the player changes or a filter checkbox
 * is toggled. Setup builds and attaches the adapter, wires the checkbox, loads the current stats
 * and then registers with the player store; teardown unregisters and then releases the adapter.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats3.R;

public class UnlocksFragment extends Fragment implements StatsListener {
	/* package */ final PlayerStatsManager playerRepository = App.getInstance().getPlayerStore();
	UnlockAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.unlocks, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* Set up extended content */
		adapter = new UnlockAdapter(this);
		ListView listView = (ListView) getView().findViewById(R.id.lstUnlocks);
		listView.setAdapter(adapter);
		setupCheckBox();
		// The first load happens after the checkbox listener is wired, and before the fragment
		// registers for player changes.
		adapter.updateUnlocks(playerRepository.getCurrentStats());
		playerRepository.addListener(this);
	}

	private void setupCheckBox() {
		CheckBox filterFunctionalCheckBox = (CheckBox) getView().findViewById(R.id.chkWeaponUnlocks);
		filterFunctionalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle reloads from the stats the store holds at that moment, not from a
				// copy kept here.
				adapter.updateUnlocks(playerRepository.getCurrentStats());
			}
		});
	}

	@Override
	public void onDestroyView() {
		playerRepository.removeListener(this);
		// Unregistering comes before release, so the store passes no further player changes to the
		// adapter.
		this.adapter.release();
	    super.onDestroyView();
	}

	/* Data Update */

	@Override
	public void onPlayerChanged(final PlayerData newPlayer) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because updating the adapter changes what the list view
				// shows.
				adapter.updateUnlocks(newPlayer);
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
