/*
 * Feeds a ListView with one row per unlock of the current player. updateUnlocks rebuilds the list
 * from the shared data structure, reading a checkbox in the fragment's view. It then has the sort
 * table reorder the list and notifies the ListView. getView recycles rows through UnlockViewHolder
 * and asks the image loader for each row's picture. The sort table is built once in the
 * constructor from two header labels found in the activity, and it holds the same list instance
 * for the adapter's lifetime, so the adapter must be created after those headers exist.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class UnlockAdapter extends BaseAdapter {

    final UnlocksFragment owner;
    private final ImageLoader imageLoader;
    private final DataStructure data;
    /**
     * The same instance is handed to the sorter. It is only ever cleared and refilled, never
     * replaced, so the adapter and the sorter always see the same rows.
     */
    private List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
    private final SortableTable<GeneralUnlock> sorter;

    UnlockAdapter(UnlocksFragment owner) {
        imageLoader = App.getInstance().getImageLoader();
        // owner must be assigned before createSorter runs, because the sorter looks up header
        // views through owner.getActivity().
        this.owner = owner;
        data = App.getInstance().getPlayerStore().getDataStructure();
        sorter = createSorter();
    }

    @Override
    public Object getItem(int i) {
        return getUnlock(i);
    }

    public void updateUnlocks(PlayerData player){
        // The list is cleared first, so a null player or a missing view leaves it empty.
        unlocks.clear();
        if(player != null){
            View view = owner.getView();
            // The checkbox lives in the fragment's view, so without that view this returns before
            // sorting or notifying.
            if(view == null) return;
            CheckBox chkWeaponAndUnlocks = (CheckBox) view.findViewById(R.id.chkWeaponUnlocks);
            // The checkbox is read on every update, so toggling it takes effect only on the next
            // call to updateUnlocks.
            unlocks.addAll(data.getAllUnlocks(player.player, chkWeaponAndUnlocks.isChecked()));
        }
        // Sorting happens before notifying, so the list redraws in the current sort order.
        sorter.refresh();
        this.notifyDataSetChanged();
    }

    public void release() {
        sorter.clearClickListeners();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnlockViewHolder holder;
        // With no recycled row, one is inflated and its child views are cached in a holder stored
        // as the tag. A recycled row reuses that tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.unlock_item, null);
            holder = new UnlockViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.lblUnlockName);
            holder.percent = (TextView) convertView.findViewById(R.id.lblUnlockPercent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pgrUnlock);
            holder.progressText = (TextView) convertView.findViewById(R.id.lblUnlockProgressText);
            holder.image = (ImageView) convertView.findViewById(R.id.imgUnlock);
            holder.leftText = (TextView) convertView.findViewById(R.id.lblUnlockLeftText);
            convertView.setTag(holder);
        } else {
            holder = (UnlockViewHolder) convertView.getTag();
        }
        GeneralUnlock unlock = getUnlock(position);
        holder.name.setText(unlock.name);
        holder.percent.setText(unlock.getPercentString());
        holder.progressText.setText(unlock.progressText);
        holder.progressBar.setMax(100);
        // Progress is treated as a fraction, scaled to 0..100 and truncated. For example, 0.456
        // gives 45.
        holder.progressBar.setProgress((int)(unlock.getProgress()*100.0));
        holder.leftText.setText(unlock.scoreLeftText);
        // Clears the picture left over from a recycled row before the new image request completes.
        holder.image.setImageDrawable(null);
        if(unlock.img != null) {
            ImageRefBuilder builder;
            // These two image names are replaced by "weaponaccessory_s" followed by the original
            // name from index 15 on.
            if(unlock.img.contains("premiumcamo") || unlock.img.contains("crossbowbolt")){
                String newImgName = "weaponaccessory_s" + unlock.img.substring(15);
                builder = new ImageRefBuilder(newImgName);
            }else {
                builder = new ImageRefBuilder(unlock.img);
            }
            builder = builder.view(holder.image, owner.getActivity());
            // Images are requested at 0.3 scale except specialization images, vehicle-unlock
            // images and the renamed ones, which stay unscaled.
            if(!unlock.img.startsWith("soldierspecializations") && !unlock.img.startsWith("vehicleunlocks") && !unlock.img.contains("premiumcamo") &&  !unlock.img.contains("crossbowbolt")){
                builder = builder.scale(0.3D);
            }
            ImageRef ref = builder.build();
            imageLoader.request(ref);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return unlocks.size();
    }

    public GeneralUnlock getUnlock(int position) {
        return unlocks.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift whenever the list is re-sorted.
        return i;
    }

    private SortableTable<GeneralUnlock> createSorter(){
        Activity activity = owner.getActivity();

        TextView lblHeaderUnlocksProgression = (TextView) activity.findViewById(R.id.lblHeaderUnlocksProgression);
        TextView lblHeaderUnlocksScore = (TextView) activity.findViewById(R.id.lblHeaderUnlocksScore);

        Comparator<GeneralUnlock> progressionComparator = new Comparator<GeneralUnlock>() {
            @Override
            public int compare(GeneralUnlock unlock, GeneralUnlock unlock1) {
                return Double.compare(unlock.getProgress(), unlock1.getProgress());
            }
        };

        Comparator<GeneralUnlock> scoreComparator = new Comparator<GeneralUnlock>() {
            @Override
            public int compare(GeneralUnlock unlock, GeneralUnlock unlock1) {
                // The arguments are swapped, so for the same SortOrder this column runs opposite
                // to the natural order of needed score left.
                return AppUtils.compareLongs(unlock1.getNeededScoreLeft(), unlock.getNeededScoreLeft());
            }
        };

        SortColumn<GeneralUnlock> progressionColumn = new SortColumn<>(lblHeaderUnlocksProgression, progressionComparator);
        SortColumn<GeneralUnlock> scoreLeftColumn = new SortColumn<>(lblHeaderUnlocksScore, scoreComparator);

        List<SortColumn<GeneralUnlock>> columns = new ArrayList<>();
        columns.add(progressionColumn);
        columns.add(scoreLeftColumn);

        // The table receives the live unlocks list and this adapter, with progression decreasing
        // as the starting sort.
        return new SortableTable<>(columns, unlocks, progressionColumn, SortOrder.DECREASING, this);
    }
}
