/*
 * Binds each tracked player to a list row showing platform, name, rank number, progress toward the
 * next rank and the rank image. updatePlayers replaces the adapter's contents with the players
 * held by the player manager, and getView fills a row for one of them. Recycled rows are reused
 * through a ViewHolder stored in the row's tag, so the child views are looked up only when a row
 * is first inflated. The rank image is loaded through the shared image manager rather than set
 * directly.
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

import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.List;

public class RichPlayerAdapter extends ArrayAdapter<Player> {

    private final ImageManager imageMgr = App.getInstance().getImageManager();
    private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
    private final Activity activity;


    public RichPlayerAdapter(Activity context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row created earlier by this method, so its tag already holds
        // a ViewHolder.
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.player_item, null);

            holder = new ViewHolder();

            holder.platformView = (TextView) row.findViewById(R.id.lblPlatform);
            holder.playerView = (TextView) row.findViewById(R.id.lblPlayerName);
            holder.levelBar = (ProgressBar) row.findViewById(R.id.pgrbLevel);
            holder.pointView = (TextView) row.findViewById(R.id.lblPointsLevel);
            holder.levelImage = (ImageView) row.findViewById(R.id.imgPlayerLevel);
            holder.levelView = (TextView) row.findViewById(R.id.lblRankNumber);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Player player = getItem(position);

        holder.platformView.setText(player.getPlatform().asPrettyName());
        holder.playerView.setText(player.name);
        // Both values are cast to int for the bar; for example, 1500 of 4000 points fills it to
        // 37.5% and the label below reads "1500 / 4000".
        holder.levelBar.setMax((int) player.getTotalPointsToNextRank());
        holder.levelBar.setProgress((int) player.getCurrentPointToNextRank());
        holder.pointView.setText(String.format("%d / %d", player.getCurrentPointToNextRank(), player.getTotalPointsToNextRank()));
        holder.levelView.setText(activity.getString(R.string.rank) + " " +player.stats.rank.nr);

        // The same ImageView is reused across rows, so its tag is overwritten with the rank image
        // reference of the player now bound to it before the load is requested.
        holder.levelImage.setTag(player.stats.rank.img_medium);
        imageMgr.displayImage(new ImageRef.NormalImageRef(player.stats.rank.img_medium, holder.levelImage, activity, ImageScaler.NO_SCALING));


        return row;
    }

    /**
     * Clears the adapter, then re-adds every player in the order the player manager returns them.
     */
    public void updatePlayers() {
        List<Player> players = playerMgr.getAllPlayers();
        clear();
        for (Player player : players) {
            add(player);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView platformView;
        public TextView playerView;
        public TextView pointView;
        public ImageView levelImage;
        public ProgressBar levelBar;
        public TextView levelView;
    }
}
