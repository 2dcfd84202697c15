/*
 * List adapter that shows one row per stored player record: platform, name, rank number, points
 * toward the next rank and a rank icon. On construction, and on each reloadPlayers call, it
 * refills its items from the shared player store on the UI thread. Rows are recycled through a
 * ViewHolder kept as the row view's tag. Each bind asks the shared image loader for the player's
 * icon.
 */
package com.eldezo.bf3stats2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;

public class PlayerAdapter extends ArrayAdapter<PlayerRankStats> {
    private final Activity activity;
    private final ImageLoader imageLoader = App.getInstance().getImageLoader();

    final PlayerStatsManager playerStore = App.getInstance().getPlayerStore();

    public PlayerAdapter(Activity context, int resource) {
        super(context, resource);
        this.activity = context;

        reloadPlayers();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once. A recycled row reuses the
        // holder stored in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.player_item, null);

            holder = new ViewHolder();
			holder.platformView = (TextView) convertView.findViewById(R.id.lblPlatform);
			holder.nameView = (TextView) convertView.findViewById(R.id.lblPlayerName);
			holder.levelBar = (ProgressBar) convertView.findViewById(R.id.pgrbLevel);
			holder.pointsView = (TextView) convertView.findViewById(R.id.lblPointsLevel);
			holder.iconView = (ImageView) convertView.findViewById(R.id.imgPlayerLevel);
			holder.rankView = (TextView) convertView.findViewById(R.id.lblRankNumber);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlayerRankStats player = getItem(position);
        holder.platformView.setText(player.platform.asPrettyName());
        holder.nameView.setText(player.name);
        // The progress bar takes ints, so both point values are cast, while the text below formats
        // them without the cast.
        holder.levelBar.setMax((int) player.totalPointsToNextRank);
        holder.levelBar.setProgress((int)player.currentPointsToNextRank);
        holder.pointsView.setText(String.format("%d / %d", player.currentPointsToNextRank,
                player.totalPointsToNextRank));
        holder.rankView.setText(activity.getString(R.string.rank) + " " + player.rankNumber);

        // load image
        ImageRef ref =
                new ImageRefBuilder(player.mediumImg).view(holder.iconView, activity).build();
        // The icon is requested on every bind, including for recycled rows, so the image view gets
        // the icon of the current item.
        imageLoader.request(ref);

        return convertView;
    }

    public void reloadPlayers() {
        // ArrayAdapter changes must happen on the UI thread, so the refill is posted there and
        // callers may use any thread. It clears, adds every record in store order, then notifies
        // the list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();
                for (PlayerRankStats player : playerStore.getPlayerRecords())
                    add(player);
                notifyDataSetChanged();
            }
        });
    }

}
