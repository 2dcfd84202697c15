/*
 * Backs the kit unlock list. It copies the kit's unlocks from KitDetailActivity, sorts them by the
 * player's completion and renders each row as an icon with a progress bar. Rows reuse their child
 * views through UnlockViewHolder, and icons are fetched through the activity's imageLoader. Weapon
 * unlocks whose id appears in the player's weapon stats open WeaponDetailActivity when tapped.
 */
package com.eldezo.bf3stats2.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Unlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class UnlockAdapter extends BaseAdapter {
    final KitDetailActivity activity;
    private final List<Unlock> unlocks = new ArrayList<Unlock>();

    public UnlockAdapter(final KitDetailActivity activity) {
        this.activity = activity;
        // Without playerStats the list stays empty. getCount is then 0, so getView never reads
        // activity.playerStats.player.
        if (activity.playerStats != null) {
            // Copied into this adapter's own list, so sorting reorders only the copy.
            for (final Unlock unlock : activity.kit.unlocks) unlocks.add(unlock);
            Collections.sort(unlocks, new UnlockProgressComparator(activity.playerStats.player));
        }
    }

    @Override public int getCount() {
        return unlocks.size();
    }

    @Override public long getItemId(int position) {
        // The list is fixed after construction, so positions work as stable ids.
        return position;
    }

    @Override public Object getItem(int position) {
        return getUnlock(position);
    }

    public Unlock getUnlock(int position) {
        return unlocks.get(position);
    }

    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        final UnlockViewHolder holder;
        if (convertView == null) {
            final LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row root's layout params from the XML are not
            // applied.
            convertView = vi.inflate(R.layout.kit_item, null);
            holder = new UnlockViewHolder();
            holder.progress = (ProgressBar) convertView.findViewById(R.id.pgrKitItem);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgKitItem);
            convertView.setTag(holder);
        } else {
            holder = (UnlockViewHolder) convertView.getTag();
        }
        final Unlock unlock = getUnlock(position);
        // The completion fraction is scaled by 100 and truncated: 0.995 gives 99, so only a full
        // 1.0 hides the bar.
        final int percent = (int) (unlock.getPercentCompleted(activity.playerStats.player) * 100.0);
        if (percent == 100) {
            holder.progress.setVisibility(View.GONE);
            // Finished unlocks draw fully opaque. Unfinished ones use alpha 192 of 255 and show
            // their progress out of 100.
            holder.icon.setAlpha(255);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            holder.icon.setAlpha(192);
            holder.progress.setMax(100);
            holder.progress.setProgress(percent);
        }
        // Cleared first because a recycled row still shows the previous unlock's image. With no
        // img, the icon stays empty.
        holder.icon.setImageDrawable(null);
        if (unlock.img != null) {
            // Binds the request to this row's icon at 0.3 scale. The shared imageLoader performs
            // the load.
            final ImageRef imageRef = new ImageRefBuilder(unlock.img)
            .view(holder.icon, activity)
            .scale(.3)
            .build();
            activity.imageLoader.request(imageRef);
        }
        // Non-weapon rows get a null listener, so a recycled view keeps no click handler from an
        // earlier row.
        if (unlock.type.equals("weapon") && activity.statsData.stats.weapons.containsKey(unlock.id)) {
            holder.icon.setOnClickListener(createClickListener(unlock));
        } else {
            holder.icon.setOnClickListener(null);
        }
        return convertView;
    }

    private View.OnClickListener createClickListener(final Unlock unlock) {
        // The id is sent as the weapon_name extra, which WeaponDetailActivity uses as its weapons
        // map key.
        final String name = unlock.id;
        return new View.OnClickListener() {
            @Override public void onClick(final View v) {
                final Intent intent = new Intent(activity, WeaponDetailActivity.class);
                intent.putExtra("weapon_name", name);
                activity.startActivity(intent);
            }
        };
    }

}
