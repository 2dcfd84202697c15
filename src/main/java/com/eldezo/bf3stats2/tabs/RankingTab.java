/*
 * Shows the current player's rankings in a list whose column headers pick the sort order. Once the
 * activity is created, the fragment reads the current player from the shared player manager,
 * builds an adapter over a copy of that player's rankings and registers for player changes. Each
 * change is moved to the UI thread, where the player is swapped and the adapter refilled. The
 * adapter owns a header controller built from three header views and comparators, and it hands
 * that controller its own ranking list. Destroying the view unregisters the listener and releases
 * the controller's listeners.
 */
package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.utils.HeaderController;
import com.eldezo.bf3stats2.utils.HeaderController.Header;
import com.eldezo.bf3stats2.utils.HeaderController.HeaderState;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Ranking;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RankingTab extends Fragment implements PlayersListener {
	private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
	private Player player;
	private RankingAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rankings, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The player is read before the adapter is built because the adapter constructor copies
		// its rankings. It may be null here, which leaves the list empty.
		player = playerMgr.getCurrentPlayer();
		adapter = new RankingAdapter();
		
		// Views are looked up through the activity, which works because onActivityCreated runs
		// after onCreateView has placed this layout in the activity's view tree. The header views
		// the adapter constructor needs are found the same way.
		ListView list = (ListView)getActivity().findViewById(R.id.lstRankings);
		list.setAdapter(adapter);
		
		if (playerMgr.hasCurrentPlayer()) {
			adapter.updateData();
		}
		playerMgr.addChangeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		// The listener is removed first so no player change can reach the adapter while its
		// controller is being taken down.
		playerMgr.removeChangeListener(this);
		adapter.cleanUp();
		super.onDestroyView();
	}

	@Override
	public void onPlayersChanged() {
		// Changes may be reported from any thread, so the work is posted to the UI thread. With no
		// current player, the previous rankings stay on screen.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playerMgr.hasCurrentPlayer()) {
					player = playerMgr.getCurrentPlayer();
					adapter.updateData();
				}
			}
		});
	}
	
	private class RankingAdapter extends BaseAdapter {
		private final List<Ranking> rankings = new ArrayList<Ranking>();
		private final HeaderController<Ranking> headerMgr;
		
		public RankingAdapter() {
			super();

			headerMgr = createHeaderManager();
			fillRankings();
		}

		/**
		 * Copies the rankings of the current player, here and again in updateData. A null player
		 * or a null ranking map leaves the list empty.
		 */
		private void fillRankings() {
			rankings.clear();
			if (player != null && player.stats.ranking != null) {
				rankings.addAll(player.stats.ranking.values());
			}
		}
		
		/**
		 * The refill comes before updateSorting so the controller works on the new contents.
		 * notifyDataSetChanged comes last so the list redraws from the finished state.
		 */
		public void updateData() {
			fillRankings();
			headerMgr.updateSorting();
			notifyDataSetChanged();
		}
		
		public void cleanUp() {
			headerMgr.dismissListeners();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the list offers no recycled view. Recycled rows carry
			// their ViewHolder in the tag, so findViewById runs once per row view.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.ranking_item, null);
				
				holder = new ViewHolder();
				holder.nameView = (TextView)v.findViewById(R.id.lblRankName);
				holder.valueView = (TextView)v.findViewById(R.id.lblRankValue);
				holder.topView = (TextView)v.findViewById(R.id.lblRankTop);
				holder.rankView = (TextView)v.findViewById(R.id.lblRankRank);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			Ranking rank = getItem(position);
			
			holder.nameView.setText(rank.name);
			holder.valueView.setText(rank.getValueString());
			holder.topView.setText(rank.getTopPercentageString());
			// A rank of 0 shows as a dash, and both comparators below also treat 0 as unranked.
			holder.rankView.setText(rank.getRank() == 0 ? "-" : Integer.toString(rank.getRank()));
			
			return v;
		}

		@Override
		public int getCount() {
			return rankings.size();
		}

		@Override
		public Ranking getItem(int position) {
			return rankings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private HeaderController<Ranking> createHeaderManager() {
			Activity ctx = getActivity();
			TextView nameView = (TextView)ctx.findViewById(R.id.lblHeaderRankingName);
			TextView rankView = (TextView)ctx.findViewById(R.id.lblHeaderRankingRank);
			TextView topView = (TextView)ctx.findViewById(R.id.lblHeaderRankingTop);
			
			Comparator<Ranking> incName = new Comparator<Ranking>() {
				@Override public int compare(Ranking r1, Ranking r2) {
					return r1.name.compareToIgnoreCase(r2.name);
				}
			};
			Comparator<Ranking> incRank = new Comparator<Ranking>() {
				@Override public int compare(Ranking r1, Ranking r2) {
					// Rank 0 is replaced by a large positive constant so unranked entries sort
					// after ranked ones in increasing order. For ranks 5 and 0, 5 minus the
					// constant is negative, so rank 5 comes first.
					int val1 = r1.getRank() == 0 ? 0x0CCCCCCC : r1.getRank();
					int val2 = r2.getRank() == 0 ? 0x0CCCCCCC : r2.getRank();
					return val1 - val2;
				}
			};
			Comparator<Ranking> incTop = new Comparator<Ranking>() {
				@Override public int compare(Ranking r1, Ranking r2) {
					// An unranked entry counts as 1.0, so in increasing order it follows every
					// entry whose top percentage is below 1.0.
					double val1 = r1.getRank() == 0 ? 1.0 : r1.getTopPercentage();
					double val2 = r2.getRank() == 0 ? 1.0 : r2.getTopPercentage();
					return Double.compare(val1, val2);
				}
			};
			
			Header<Ranking> nameHeader = new Header<Ranking>(nameView,  incName );
			Header<Ranking> rankHeader = new Header<Ranking>(rankView,  incRank );
			Header<Ranking> topHeader  = new Header<Ranking>(topView,   incTop  );
			ArrayList<Header<Ranking>> headers = new ArrayList<HeaderController.Header<Ranking>>();
			headers.add(nameHeader);
			headers.add(rankHeader);
			headers.add(topHeader);
			
			return new HeaderController<Ranking>(headers, rankings, topHeader, HeaderState.INCREASING, this);
		}
	}
	
	private static class ViewHolder {
		public TextView nameView;
		public TextView valueView;
		public TextView topView;
		public TextView rankView;
	}
}
