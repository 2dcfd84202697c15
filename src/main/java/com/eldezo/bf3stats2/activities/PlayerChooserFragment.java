/*
 * Lists the stored players and lets the user open one player's stats, or delete a player through a
 * long-press menu. The adapter and list are wired in onActivityCreated, once the view exists. The
 * fragment registers itself as a listener on the shared PlayerStatsManager so that store changes
 * reload the adapter, and it unregisters in onDestroyView. Tapping a row selects that player in
 * the store, then replaces the main container with a StatsTabsFragment and pushes the change onto
 * the back stack.
 */
package com.eldezo.bf3stats2.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerAdapter;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;

public class PlayerChooserFragment extends SherlockFragment implements StatsListener {
    /**
     * Taken from the App singleton at construction, so the same store instance both adds and
     * removes this listener.
     */
    final PlayerStatsManager playerStore = App.getInstance().getPlayerStore();
    PlayerAdapter playerAdapter;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_chooser, container, false);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPoweredByLink();
        // Registering the list makes long presses reach onCreateContextMenu, and the menu info
        // then carries the adapter position that onContextItemSelected reads.
        registerForContextMenu(getView().findViewById(R.id.player_list));
        playerAdapter = new PlayerAdapter(getActivity(), R.layout.player_bar);
        setupList();
        // Added after playerAdapter is assigned, because both listener callbacks dereference it.
        playerStore.addListener(this);
    }

    @Override public void onDestroyView() {
        playerStore.removeListener(this);
        super.onDestroyView();
    }

    private void initPoweredByLink() {
        final TextView lbl = (TextView) getView().findViewById(R.id.lblPoweredByBf3stats);
        lbl.setText(Html.fromHtml("Powered by <a href=\"http://www.bf3stats.com\">BF3Stats.com</a>"));
        lbl.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The single item uses id 0, which is the id matched in onContextItemSelected, so changing
        // one requires changing the other.
        menu.add(0, 0, 0, R.string.delete);
    }

    @Override public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                // info.position indexes the adapter directly. Any other item id falls through to
                // the superclass.
                return deletePlayer(playerAdapter.getItem(info.position));
        }
        return super.onContextItemSelected(item);
    }

    private boolean deletePlayer(final PlayerRankStats item) {
        // A null row is skipped but the event is still reported as handled.
        if (item != null) playerStore.deletePlayer(item.toPlayer());
        return true;
    }

    private void setupList() {
        final ListView list = (ListView) getView().findViewById(R.id.player_list);
        list.setAdapter(playerAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The player is selected in the store before the fragment swap.
                // addToBackStack(null) lets the back key return to this list.
                final PlayerIdentity player = playerAdapter.getItem(position).toPlayer();
                playerStore.selectPlayer(player);
                final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment_container, new StatsTabsFragment());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override public void onPlayerChanged(final PlayerData player) {
        // The reload is posted to the UI thread, so the store may deliver this callback from any
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                playerAdapter.reloadPlayers();
            }
        });
    }

    @Override public void onStatsRefreshed() {
        // Unlike onPlayerChanged, this reloads on the calling thread, so it has to be delivered on
        // the UI thread because it updates the adapter.
        playerAdapter.reloadPlayers();
    }

}
