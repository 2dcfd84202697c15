/*
 * Feeds a player's ranking entries to a list view, one row per entry with name, value, top
 * percentage and rank. The entries live in one list that is shared with a SortableTable built over
 * three header views, so refilling that list in setPlayer and then calling refresh keeps the
 * sorter and the rows in step. The table is created with the top-percentage column and increasing
 * order as its starting choice.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Ranking;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class RankingAdapter extends BaseAdapter {
	final RankingsFragment fragment;
	private final List<Ranking> rankings = new ArrayList<>();
	private final SortableTable<Ranking> sorter;
	private volatile Player player;

	public RankingAdapter(final RankingsFragment fragment, final PlayerData playerData) {
		this.fragment = fragment;
		// This runs before setPlayer so the sorter exists for the first refresh; it is handed the
		// rankings list, which field initialization has already created.
		this.sorter = createSorter();
		setPlayer(playerData);
	}

	public void setPlayer(final PlayerData playerData) {
		if (playerData != null && playerData.player.stats.ranking != null) {
			this.player = playerData.player;
			// The list is refilled in place, not replaced, because the sorter holds a reference to
			// this same list.
			rankings.clear();
			rankings.addAll(player.stats.ranking.values());
			sorter.refresh();
		} else {
			// Old entries stay in the list but are hidden, since getCount returns 0 while player
			// is null; a player without rankings is treated the same way.
			this.player = null;
		}
		notifyDataSetChanged();
	}

	public void release() {
		sorter.clearClickListeners();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ranking_item, null);
			holder = new RankingViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lblRankName);
			holder.valueView = (TextView) convertView.findViewById(R.id.lblRankValue);
			holder.topView = (TextView) convertView.findViewById(R.id.lblRankTop);
			holder.rankView = (TextView) convertView.findViewById(R.id.lblRankRank);
			convertView.setTag(holder);
		} else {
			holder = (RankingViewHolder) convertView.getTag();
		}

		final Ranking ranking = getRanking(position);
		holder.nameView.setText(ranking.name);
		holder.valueView.setText(ranking.getValueString());
		holder.topView.setText(ranking.getTopPercentageString());
		// Rank 0 marks an unranked entry and is shown as a dash.
		holder.rankView.setText(ranking.getRank() == 0 ? "-" : Integer.toString(ranking.getRank()));

		return convertView;
	}

	@Override
	public int getCount() {
		return 	player == null ? 0 : rankings.size();
	}

	@Override
	public Object getItem(int position) {
		return getRanking(position);
	}

	public Ranking getRanking(int position) {
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	private SortableTable<Ranking> createSorter() {
		// The header views are looked up in the activity, so the ranking headers must already be
		// in its layout when the adapter is constructed.
		Activity activity = fragment.getActivity();
		TextView nameHeader = (TextView) activity.findViewById(R.id.lblHeaderRankingName);
		TextView rankHeader = (TextView) activity.findViewById(R.id.lblHeaderRankingRank);
		TextView topHeader = (TextView) activity.findViewById(R.id.lblHeaderRankingTop);

		Comparator<Ranking> nameSort = new Comparator<Ranking>() {
			@Override
			public int compare(Ranking lhs, Ranking rhs) {
				return lhs.name.compareToIgnoreCase(rhs.name);
			}
		};
		Comparator<Ranking> rankSort = new Comparator<Ranking>() {
			@Override
			public int compare(Ranking lhs, Ranking rhs) {
				int lhsRank = lhs.getRank();
				int rhsRank = rhs.getRank();

				//  0 is unranked; unranked entries sort after ranked ones
				 lhsRank = lhsRank == 0 ? Integer.MAX_VALUE/10 : lhsRank;
				 rhsRank = rhsRank == 0 ? Integer.MAX_VALUE/10 : rhsRank;

				// Example: rank 5 against an unranked entry gives 5 - 214748364, a negative
				// result, so rank 5 comes first.
				return lhsRank - rhsRank;
			}
		};
		Comparator<Ranking> topPercentageSort = new Comparator<Ranking>() {
			@Override
			public int compare(Ranking lhs, Ranking rhs) {
				// Unranked entries count as 1.0, so in increasing order they follow every entry
				// whose top percentage is below 1.0.
				double lhsTop = lhs.getRank() == 0 ? 1.0D : lhs.getTopPercentage();
				double rhsTop = rhs.getRank() == 0 ? 1.0D : rhs.getTopPercentage();

				return Double.compare(lhsTop, rhsTop);
			}
		};

		SortColumn<Ranking> name = new SortColumn<Ranking>(nameHeader, nameSort);
		SortColumn<Ranking> rank = new SortColumn<Ranking>(rankHeader, rankSort);
		SortColumn<Ranking> top = new SortColumn<Ranking>(topHeader, topPercentageSort);

		List<SortColumn<Ranking>> columns = new ArrayList<SortColumn<Ranking>>();
		columns.add(name);
		columns.add(rank);
		columns.add(top);

		return new SortableTable<Ranking>(columns, rankings, top, SortOrder.INCREASING, this);
	}
}
