/*
 * Adapter that shows a list of Unlock objects as unlock_item rows. Subclasses supply the player
 * whose progress fills each row, and setUnlocks replaces the list and redraws. getView reuses
 * recycled rows, computes the completion fraction once per row and drives both the percent text
 * and the progress bar from it, then asks the shared ImageLoader for the icon.
 */
package com.eldezo.bf3stats2.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Unlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows for the unlocks of one weapon or vehicle category on a detail screen, drawn like the
 * unlocks page rows (unlock_item): icon, name, progress bar, percent and progress text.
 */
abstract class DetailUnlockAdapter extends BaseAdapter {
    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Starts empty so the list shows no rows before setUnlocks is called.
     */
    private List<Unlock> unlocks = new ArrayList<Unlock>();

    DetailUnlockAdapter(final Activity activity, final ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    /** The player whose progress the rows show; the screen re-reads it on every start. */
    abstract PlayerData getPlayer();

    public void setUnlocks(final List<Unlock> unlocks) {
        // Keeps the caller's list itself; notifyDataSetChanged makes the list view ask again for
        // the count and the rows.
        this.unlocks = unlocks;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return unlocks.size();
    }

    @Override public Object getItem(final int position) {
        return unlocks.get(position);
    }

    @Override public long getItemId(final int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.unlock_item, parent, false);
        }
        final Unlock unlock = unlocks.get(position);
        // Read for every row, so a player the screen reloads shows without a new adapter.
        final Player player = getPlayer().player;
        // A fraction from 0 to 1: 0.456 becomes "45.6 %" in the text and 45 on the bar, since the
        // int cast truncates.
        final double done = unlock.getPercentCompleted(player);
        ((TextView) convertView.findViewById(R.id.lblUnlockName)).setText(unlock.name);
        ((TextView) convertView.findViewById(R.id.lblUnlockPercent)).setText(String.format("%.1f %%", done * 100.0));
        ((TextView) convertView.findViewById(R.id.lblUnlockProgressText)).setText(unlock.getProgressText(player));
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.pgrUnlock);
        // Set on every bind so the bar and the percent text share the same 0 to 100 scale.
        progress.setMax(100);
        progress.setProgress((int) (done * 100.0));
        // As on the unlocks page: a recycled row's image is cleared first, and vehicle unlock
        // images keep their size while the others are scaled to 0.3.
        final ImageView image = (ImageView) convertView.findViewById(R.id.imgUnlock);
        image.setImageDrawable(null);
        if (unlock.img != null) {
            final ImageRefBuilder builder = new ImageRefBuilder(unlock.img).view(image, activity);
            if (!unlock.img.startsWith("vehicleunlocks")) builder.scale(.3);
            imageLoader.request(builder.build());
        }
        return convertView;
    }
}
