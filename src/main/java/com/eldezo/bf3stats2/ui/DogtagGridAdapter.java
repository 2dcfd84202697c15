/*
 * Feeds a grid of dogtags from the dogtag database, filtered and highlighted through two controls
 * in the owning fragment's view: a hide checkbox and a radio group choosing taken, unlocked or
 * both modes. The control listeners update hideUntaken and highlightMode, then either rebuild the
 * list through setData or just redraw it. getView dims tiles whose state does not match the mode
 * and shows take counts. Tapping a tile fills one shared detail dialog and shows it. The
 * constructor must run after the fragment's view exists, because it looks up the controls there.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtag;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class DogtagGridAdapter extends BaseAdapter {

    final DogtagGridFragment owner;
    /**
     * Inflated once and reused by every tile click; each click overwrites its fields before the
     * dialog is shown.
     */
    final View dialogView;
    final AlertDialog dialog;
    /**
     * Formats the detail dialog's last-taken time as a two-digit day, month and year, then 24-hour
     * hours and minutes.
     */
    final SimpleDateFormat dateFormat;

    /**
     * Both flags are written by the control listeners and read by currentFilter, getView and
     * getCount; they start as hide on, taken mode.
     */
    volatile boolean hideUntaken = true;
    volatile HighlightFilter highlightMode = HighlightFilter.HIGHLIGHT_TAKEN;

    private final BlDogtagDB dogtagDb;
    private final List<BlDogtag> dogtags = new ArrayList<BlDogtag>();

    public DogtagGridAdapter(DogtagGridFragment owner) {
        dogtagDb = owner.statsManager.getDogtagDb();
        this.owner = owner;
        // dialogView must exist before createDetailDialog runs, since the builder attaches it to
        // the dialog.
        dialogView = inflateDialogView(owner.getActivity());
        dialog = createDetailDialog(owner.getActivity());
        dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

        // Looks up views through owner.getView(), so the fragment's view must already be created.
        bindFilterControls();
    }

    private View inflateDialogView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the dialog builder attaches it later.
        return inflater.inflate(R.layout.dogtag_info, null);
    }

    private void bindFilterControls() {
        final CheckBox box = (CheckBox)owner.getView().findViewById(R.id.chkHideUntakenLocked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Any toggle rebuilds the list, since the hide flag decides which filter setData
                // passes to the database.
                hideUntaken = isChecked;
                setData(owner.statsManager.getCurrentStats());
            }
        });

        RadioGroup radioGroup = (RadioGroup)owner.getView().findViewById(R.id.rbgDogtags);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int itemId) {
                switch (itemId) {
                    case R.id.rdTaken: {
                        highlightMode = HighlightFilter.HIGHLIGHT_TAKEN;
                        // The checkbox is re-enabled only when a player is loaded; without one its
                        // enabled state is left as it was.
                        if (owner.hasPlayer()){
                            box.setEnabled(true);
                        }
                        break;
                    }
                    case R.id.rdUnlocked: {
                        highlightMode = HighlightFilter.HIGHLIGHT_UNLOCKED;
                        if (owner.hasPlayer()){
                            box.setEnabled(true);
                        }
                        break;
                    }
                    case R.id.rdAll: {
                        highlightMode = HighlightFilter.BOTH;
                        if (owner.hasPlayer()){
                            // If the box was checked, unchecking it fires the checkbox listener,
                            // which clears hideUntaken and reloads the data before the code below
                            // runs.
                            box.setChecked(false);
                            box.setEnabled(false);
                        }
                        break;
                    }
                }

                // While hiding is on, the filter depends on the mode, so the list must be rebuilt;
                // otherwise only the highlighting changes and a redraw through the owner's adapter
                // is enough.
                if (hideUntaken) {
                    setData(owner.statsManager.getCurrentStats());
                } else {
                    owner.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private AlertDialog createDetailDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(dialogView)
                .create();
        // Together with setCancelable, the dialog closes on back and on a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setData(PlayerData data) {
        // Cleared first, so null player data or null dogtag data leaves an empty grid; otherwise
        // the list holds whatever the database returns for the player's tag data and the current
        // filter.
        dogtags.clear();
        if (data != null && data.blDogtags != null) {
            BlDogtagDB.DogtagFilter filter = currentFilter();
            dogtags.addAll(dogtagDb.getAllDogtags(data.blDogtags, filter));
        }
        notifyDataSetChanged();
    }

    /**
     * Hide off gives ALL; hide on in taken mode gives HIDE_UNTAKEN; hide on in any other mode
     * gives HIDE_LOCKED. For example, hideUntaken true with HIGHLIGHT_UNLOCKED gives HIDE_LOCKED,
     * and so does BOTH when no player kept the box from being cleared.
     */
    private BlDogtagDB.DogtagFilter currentFilter() {
        if (!hideUntaken) {
            return BlDogtagDB.DogtagFilter.ALL;
        } else if (highlightMode == HighlightFilter.HIGHLIGHT_TAKEN) {
            return BlDogtagDB.DogtagFilter.HIDE_UNTAKEN;
        } else {
            return BlDogtagDB.DogtagFilter.HIDE_LOCKED;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DogtagGridViewHolder viewHolder;
        // A recycled view without a holder tag is re-inflated rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dogtag_grid_item, null);
            viewHolder = new DogtagGridViewHolder();
            viewHolder.countLabel = (TextView)convertView.findViewById(R.id.lblDogtagCount);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.imgDogtag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DogtagGridViewHolder)convertView.getTag();
        }

        BlDogtag dogtag = getDogtag(position);

        // Clears the recycled tile's previous picture before the loader is asked for this dogtag's
        // image.
        viewHolder.image.setImageDrawable(null);
        // Rebound on every call so the listener captures the dogtag now at this position, not the
        // one the recycled view showed before.
        bindDogtagClick(viewHolder.image, dogtag);

        ImageRef imageRef = new ImageRefBuilder(dogtag.smallImagePath)
            .view(viewHolder.image, owner.getActivity())
            .scale(0.67)
            .build();

        owner.imageLoader.request(imageRef);

        // The count is blank in unlocked mode and for untaken tags; otherwise a counter of 3 shows
        // as "x3".
        if (highlightMode == HighlightFilter.HIGHLIGHT_UNLOCKED || !dogtag.isTaken()) {
            viewHolder.countLabel.setText("");
        } else {
            viewHolder.countLabel.setText("x" + dogtag.takenInfo.counter);
        }

        // Taken mode dims by isTaken; unlocked and both modes dim by isUnlocked. Tags that don't
        // match are drawn at alpha 96 of 255, about 38% opacity.
        if (highlightMode == HighlightFilter.HIGHLIGHT_TAKEN) {
            if (dogtag.isTaken()) {
                viewHolder.image.setAlpha(255);
            } else {
                viewHolder.image.setAlpha(96);
            }
        } else {
            if (dogtag.isUnlocked) {
                viewHolder.image.setAlpha(255);
            } else {
                viewHolder.image.setAlpha(96);
            }
        }

        return convertView;
    }

    /**
     * The dialog view is shared, so every field is written on each click, with blanks for untaken
     * tags, leaving nothing from the previous dogtag.
     */
    private void bindDogtagClick(ImageView source, final BlDogtag dogtag) {
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)dialogView.findViewById(R.id.lblDogtagName)).setText(dogtag.name);
                ((TextView)dialogView.findViewById(R.id.lblDogtagDesc)).setText(dogtag.description);

                TextView lastTaken = (TextView)dialogView.findViewById(R.id.lblDogtagLastTaken);
                TextView takenFrom = (TextView)dialogView.findViewById(R.id.lblDogtagTakenFrom);
                TextView timesTaken = (TextView)dialogView.findViewById(R.id.lblDogtagTimesTaken);

                if (dogtag.isTaken()) {
                    lastTaken.setText(dateFormat.format(dogtag.takenInfo.timestamp));
                    takenFrom.setText(dogtag.takenInfo.name);
                    timesTaken.setText(Integer.toString(dogtag.takenInfo.counter));
                } else {
                    lastTaken.setText("");
                    takenFrom.setText("");
                    timesTaken.setText("");
                }

                // The small image is loaded straight into the dialog's ImageView, then the medium
                // image is requested for the same view.
                ImageView imageView = (ImageView)dialogView.findViewById(R.id.imgDogtag);
                ImageRef imageRef = new ImageRefBuilder(dogtag.smallImagePath)
                    .view(imageView, owner.getActivity())
                    .scale(0.67)
                    .build();
                ImageRef largeImageRef = new ImageRefBuilder(dogtag.mediumImagePath)
                    .view(imageView, owner.getActivity())
                    .build();
                imageView.setImageBitmap(owner.imageLoader.load(imageRef));
                owner.imageLoader.request(largeImageRef);

                dialog.show();
            }
        });
    }

    @Override
    public int getCount() {
        // With no player, only taken mode reports the list's entries; for example, no player with
        // rdAll selected gives 0 even if the list is not empty.
        if (!owner.hasPlayer() && highlightMode != HighlightFilter.HIGHLIGHT_TAKEN) {
            return 0;
        } else {
            return dogtags.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return getDogtag(i);
    }

    public BlDogtag getDogtag(int i) {
        return dogtags.get(i);
    }

    /**
     * Uses the position as the id, so ids are not stable across setData calls.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
