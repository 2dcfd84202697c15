/*
 * Shows the current player's assignments in a grid and keeps them up to date. When the activity is
 * created, the fragment builds the adapter, fills it from the player manager and registers itself
 * as a players listener. Both a player change and a checkbox toggle go through onPlayersChanged,
 * which rereads the player on the UI thread and rebuilds the adapter's list. The adapter binds
 * recycled rows through a ViewHolder and asks the image manager to load each row's image into its
 * ImageView.
 */
package com.eldezo.bf3stats2.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Assignment;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

public class AssignmentsTab extends Fragment implements PlayersListener {
    /**
     * Read while binding each row for progress and criteria, so rows always reflect the player
     * most recently set here.
     */
    private volatile Player player;
    private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
    private AssignmentsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.assignments, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        player = playerMgr.getCurrentPlayer();

        adapter = new AssignmentsAdapter();
        // With no current player the adapter stays empty until a later change notification
        // arrives.
        if (playerMgr.hasCurrentPlayer())
            adapter.updateData(player);

        GridView gridView = (GridView) getActivity().findViewById(R.id.grdAssignments);
        gridView.setFastScrollEnabled(true);
        gridView.setAdapter(adapter);

        setCheckboxHandler();

        // Registered last, so a notification can only reach a fragment whose adapter and grid
        // already exist.
        playerMgr.addChangeListener(this);
    }

    private void setCheckboxHandler() {
        CheckBox checkbox = (CheckBox) getActivity().findViewById(R.id.chkFinishedAssignments);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling reuses the refresh path because updateData reads the checkbox state
                // itself.
                onPlayersChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, so the manager stops refreshing a grid that no
        // longer exists.
        playerMgr.removeChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayersChanged() {
        // The listener may be called off the UI thread, and the adapter and its views must only be
        // touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If there is no current player, the grid keeps showing its previous list.
                if (playerMgr.hasCurrentPlayer()) {
                    player = playerMgr.getCurrentPlayer();
                    adapter.updateData(player);
                }
            }
        });
    }

    private class AssignmentsAdapter extends BaseAdapter {
        private final ImageManager imgMgr = App.getInstance().getImageManager();
        private final DataStructure structure = App.getInstance().getPlayerManager().getDataStructure();
        private final List<Assignment> assignments = new ArrayList<Assignment>();

        public void updateData(Player player) {
            // Clearing first means a null player leaves an empty grid rather than stale rows.
            assignments.clear();
            if (player != null) {
                CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.chkFinishedAssignments);
                assignments.addAll(structure.stats.getAssignments(player, checkBox.isChecked()));
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the holder stored in the
            // tag avoids repeating findViewById on reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.assignment_item, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.lblAssignmentName);
                holder.descView = (TextView) v.findViewById(R.id.lblAssignmentDesc);
                holder.progressView = (ProgressBar) v.findViewById(R.id.pgrAssignment);
                holder.criteriasView = (TextView) v.findViewById(R.id.lblAssignmentCriterias);
                holder.imageView = (ImageView) v.findViewById(R.id.imgAssignment);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Assignment assignment = getItem(position);
            holder.nameView.setText(assignment.name);
            holder.descView.setText(assignment.desc);
            holder.criteriasView.setText(createCriteriaString(assignment));
            holder.progressView.setMax(100);
            // The fraction is scaled to the 0–100 bar and truncated by the cast; for example,
            // 0.456 becomes 45.6 and then 45.
            holder.progressView.setProgress((int) (assignment.getCriteriaProgressPercent(player) * 100.0));

            // Clearing the image stops a recycled row from showing its previous assignment's image
            // while the new one loads.
            holder.imageView.setImageDrawable(null);
            // The tag records the path this view now shows (null for none), replacing the tag left
            // by the row it was recycled from.
            holder.imageView.setTag(assignment.img);
            if (assignment.img != null) {
                imgMgr.displayImage(new ImageRef.NormalImageRef(assignment.img, holder.imageView, AssignmentsTab.this.getActivity(), ImageScaler.THREE_QUARTER_SCALE));
            }

            return v;
        }

        private CharSequence createCriteriaString(Assignment assignment) {
            StringBuilder builder = new StringBuilder();
            // Every criterion, including the last, ends with a newline, so "A" and "B" give
            // "A\nB\n"; no criteria give an empty string.
            for (String desc : assignment.getCriterias(player)) {
                builder.append(desc);
                builder.append('\n');
            }
            return builder.toString();
        }

        @Override
        public int getCount() {
            return assignments.size();
        }

        @Override
        public Assignment getItem(int position) {
            return assignments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever updateData rebuilds the list.
            return position;
        }

    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips the lookups.
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView descView;
        public ProgressBar progressView;
        public TextView criteriasView;
        public ImageView imageView;
    }
}
