/*
 * Feeds a list of every medal with its name, percent done, progress text, progress bar, count and
 * medium image for the current player. The medal list is copied once and handed to a sortable
 * table built on three header views. The table's comparators read the current player each time
 * they run. setPlayer stores the player before refreshing the table, so the progress and count
 * orderings use the new player's numbers. release drops the table's header click listeners, and
 * with no player the list reports no rows.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Medal;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 *  ListView adapter that displays each medal with a progress bar to gauge how close the player is to earning each one
 */
class MedalProgressAdapter extends BaseAdapter
{
    private final DataStructure data;
    /**
     * Shared with the sorter, so whatever order it holds is the order getMedal indexes.
     */
    private final List<Medal> medals;
    private final SortableTable<Medal> sorter;
    /**
     * Read by getView and by the progress and count comparators at compare time.
     */
    volatile Player player;
    final MedalProgressFragment host;

    MedalProgressAdapter(MedalProgressFragment host)
    {
        this.host = host;
        this.data = host.dataManager.getDataStructure();
        medals = new ArrayList<Medal>(data.stats.medals.values());
        sorter = createSorter();
    }

    /** Sets the player */
    public void setPlayer(PlayerData value)
    {
        if (value == null)
        {
            this.player = null;
        } else
        {
            // Must be assigned before the refresh below because the comparators read this field;
            // refreshing first would order rows by the previous player.
            this.player = value.player;
            //Ensure that the data displays in sorted order
            sorter.refresh();
        }
        notifyDataSetChanged();
    }

    /**
     * Detaches the sorter's header click listeners and redraws; the player is kept, so rows still
     * show.
     */
    public void release()
    {
        sorter.clearClickListeners();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return player == null ? 0 : medals.size();
    }

    public Medal getMedal(int position)
    {
        return medals.get(position);
    }


    @Override
    public Object getItem(int position)
    {
        return getMedal(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions, so after a re-sort the same id can name a different medal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (player != null)
        {
            MedalProgressHolder holder;
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) host.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.medal_progress_item, null);
                holder = new MedalProgressHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.lblMedalName);
                holder.percentText = (TextView) convertView.findViewById(R.id.lblMedalPercent);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pgrMedal);
                holder.progressText = (TextView) convertView.findViewById(R.id.lblMedalProgress);
                holder.medalImage = (ImageView) convertView.findViewById(R.id.imgMedal);
                holder.countText = (TextView) convertView.findViewById(R.id.lblMedalCount);
                convertView.setTag(holder);
            } else
            {
                holder = (MedalProgressHolder) convertView.getTag();
            }
            Medal medal = getMedal(position);
            holder.nameText.setText(medal.name);
            // The completed fraction is scaled to a percent with one decimal; for example 0.425
            // shows as "42.5 %".
            holder.percentText.setText(String.format("%.1f %%", medal.getPercentCompleted(player) * 100));
            holder.progressText.setText(medal.getProgressText(player));
            holder.progressBar.setMax(100);
            // The bar takes a whole percent, so 0.425 fills 42 of 100.
            holder.progressBar.setProgress((int) (medal.getPercentCompleted(player) * 100));
            holder.countText.setText("x" + medal.getCount(player));
            // Clear any image left on a recycled row before requesting this medal's, so rows whose
            // medal has no image stay blank.
            holder.medalImage.setImageDrawable(null);
            if (medal.img_medium != null)
            {
                ImageRef ref = new ImageRefBuilder(medal.img_medium).view(holder.medalImage, host.getActivity()).build();
                host.imageLoader.request(ref);
            }
        }
        return convertView;
    }


    /** Creates the sortable medal table with its name, progress and count header columns. */
    private SortableTable<Medal> createSorter()
    {
        // The headers are looked up in the activity's view tree, so this adapter must be created
        // once the fragment's header views are attached there.
        Activity activity = host.getActivity();

        TextView nameHeader = (TextView) activity.findViewById(R.id.lblHeaderMedalName);
        TextView progressHeader = (TextView) activity.findViewById(R.id.lblHeaderMedalProgress);
        TextView countHeader = (TextView) activity.findViewById(R.id.lblHeaderMedalCount);

        Comparator<Medal> byName = new Comparator<Medal>()
        {
            @Override
            public int compare(Medal a, Medal b)
            {
                return a.name.compareToIgnoreCase(b.name);
            }
        };

        Comparator<Medal> byPercent = new Comparator<Medal>()
        {
            @Override
            public int compare(Medal a, Medal b)
            {
                return Double.compare(a.getPercentCompleted(player), b.getPercentCompleted(player));
            }
        };

        Comparator<Medal> byCount = new Comparator<Medal>()
        {
            @Override
            public int compare(Medal a, Medal b)
            {
                return AppUtils.compareLongs(a.getCount(player), b.getCount(player));
            }
        };

        SortColumn<Medal> nameCol = new SortColumn<Medal>(nameHeader, byName);
        SortColumn<Medal> progressCol = new SortColumn<Medal>(progressHeader, byPercent);
        SortColumn<Medal> countCol = new SortColumn<Medal>(countHeader, byCount);


        List<SortColumn<Medal>> columns = new ArrayList<SortColumn<Medal>>();
        columns.add(nameCol);
        columns.add(progressCol);
        columns.add(countCol);

        // The table starts on the progress column in decreasing order and is given both the shared
        // medals list and this adapter.
        return new SortableTable<Medal>(columns, medals, progressCol, SortOrder.DECREASING, this);
    }
}
