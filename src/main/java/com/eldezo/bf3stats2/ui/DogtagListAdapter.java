/*
 * Lists the current player's taken dogtags, one row each with player name, count, last-taken time
 * and a small image. setData refills the backing list, then has the SortableTable reapply its
 * order before the view redraws. The table was built over that same list instance and this
 * adapter, and it is wired to three header TextViews found in the activity. release clears the
 * header click listeners when the view goes away.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.DogtagStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class DogtagListAdapter extends BaseAdapter {

    final DogtagListFragment fragment;
    private final List<DogtagStats> dogtags = new ArrayList<DogtagStats>();
    private final SortableTable<DogtagStats> sorter;
    /**
     * Formats the last-taken column as a two-digit day, month and year, then 24-hour hours and
     * minutes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    DogtagListAdapter(DogtagListFragment fragment) {
        this.fragment = fragment;
        // the sorter needs the fragment's activity, so it is created after the fragment is set
        sorter = createSorter();
    }

    public void setData(PlayerData data) {
        // Cleared first so null data empties the list; refresh runs before the notify because the
        // sorter holds this same list and must see the new contents.
        dogtags.clear();
        if (data != null && data.dogtags != null) {
            dogtags.addAll(data.dogtags.getTakenDogtags());
        }
        sorter.refresh();
        notifyDataSetChanged();
    }

    /**
     * Called from the fragment's onDestroyView so the header views no longer call back into this
     * adapter.
     */
    public void release() {
        sorter.clearClickListeners();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DogtagListViewHolder viewHolder;
        // Unlike the grid adapter, any recycled view is assumed to carry its holder tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dogtag_list_item, null);
            viewHolder = new DogtagListViewHolder();
            viewHolder.playerName = (TextView)convertView.findViewById(R.id.lblDogtagName);
            viewHolder.countLabel = (TextView)convertView.findViewById(R.id.lblDogtagCount);
            viewHolder.dateLabel = (TextView)convertView.findViewById(R.id.lblDogtagLastTaken);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.imgDogtag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DogtagListViewHolder)convertView.getTag();
        }

        DogtagStats stats = getStats(position);
        viewHolder.playerName.setText(stats.playername);
        // A count of 12 shows as "x12".
        viewHolder.countLabel.setText("x" + stats.count);
        viewHolder.dateLabel.setText(dateFormat.format(stats.lastTaken));

        viewHolder.image.setImageDrawable(null);
        // The path is built from the tag's image name, so a name abc becomes "dogtags_s/abc.png";
        // a row without a name keeps the cleared image.
        if (stats.dogtag.image != null) {
            String path = "dogtags_s/" + stats.dogtag.image + ".png";
            ImageRef imageRef = new ImageRefBuilder(path)
                .view(viewHolder.image, fragment.getActivity())
                .scale(0.67)
                .build();
            fragment.imageLoader.request(imageRef);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return dogtags.size();
    }

    @Override
    public Object getItem(int i) {
        return getStats(i);
    }

    public DogtagStats getStats(int i) {
        return dogtags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The header views are looked up in the activity rather than the fragment's view, so the list
     * layout must be attached before the adapter is built.
     */
    private SortableTable<DogtagStats> createSorter() {
        Activity activity = fragment.getActivity();

        TextView playerNameColumn = (TextView)activity.findViewById(R.id.lblHeaderDogtagPlayerName);
        TextView lastTakenColumn = (TextView)activity.findViewById(R.id.lblHeaderDogtagDate);
        TextView countColumn = (TextView)activity.findViewById(R.id.lblHeaderDogtagCount);

        Comparator<DogtagStats> playerNameComparator = new Comparator<DogtagStats>() {
            @Override
            public int compare(DogtagStats dogtagStats, DogtagStats dogtagStats2) {
                return dogtagStats.playername.compareTo(dogtagStats2.playername);
            }
        };
        Comparator<DogtagStats> lastTakenComparator = new Comparator<DogtagStats>() {
            @Override
            public int compare(DogtagStats dogtagStats, DogtagStats dogtagStats2) {
                return dogtagStats.lastTaken.compareTo(dogtagStats2.lastTaken);
            }
        };
        Comparator<DogtagStats> countComparator = new Comparator<DogtagStats>() {
            @Override
            public int compare(DogtagStats dogtagStats, DogtagStats dogtagStats2) {
                // Compares by subtraction: 5 against 2 gives 3, which is positive, so 5 sorts
                // after 2 in increasing order.
                return dogtagStats.count - dogtagStats2.count;
            }
        };

        SortColumn<DogtagStats> playerNameSortColumn = new SortColumn<DogtagStats>(playerNameColumn, playerNameComparator);
        SortColumn<DogtagStats> lastTakenSortColumn = new SortColumn<DogtagStats>(lastTakenColumn, lastTakenComparator);
        SortColumn<DogtagStats> countSortColumn = new SortColumn<DogtagStats>(countColumn, countComparator);

        ArrayList<SortColumn<DogtagStats>> columns = new ArrayList<SortColumn<DogtagStats>>();
        columns.add(playerNameSortColumn);
        columns.add(lastTakenSortColumn);
        columns.add(countSortColumn);

        // The sorter is given the backing list and this adapter, and defaults to the last-taken
        // column in decreasing order, so the largest lastTaken comes first.
        return new SortableTable<DogtagStats>(columns, dogtags, lastTakenSortColumn, SortOrder.DECREASING, this);
    }
}
