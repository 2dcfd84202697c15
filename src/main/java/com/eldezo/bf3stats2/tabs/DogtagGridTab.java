package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtag;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDB;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the current player's dogtags. A highlight mode dims either untaken or locked tags, and
 * an optional filter hides them. Without the premium version, only the Taken mode shows any tags.
 */
public class DogtagGridTab extends Fragment implements PlayersListener {
    private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
    private final ImageManager imgMgr = App.getInstance().getImageManager();
    private volatile Player player;
    private DogtagsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dogtag_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        player = playerMgr.getCurrentPlayer();

        adapter = new DogtagsAdapter();
        if (playerMgr.hasCurrentPlayer())
            adapter.updateData();

        GridView gridView = (GridView) getActivity().findViewById(R.id.grdDogtags);
        gridView.setAdapter(adapter);

        playerMgr.addChangeListener(this);

        // Runs after the adapter has attached its own listeners. This only adds click listeners to
        // the radio buttons and disables the checkbox.
        disableForNonPremium();
    }

    private void disableForNonPremium() {
        // Premium users keep every control enabled.
        if (hasDonateKey()) return;

        CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.chkHideUntakenLocked);
        checkBox.setEnabled(false);

        final RadioButton r1 = (RadioButton) getActivity().findViewById(R.id.rdUnlocked);
        final RadioButton r2 = (RadioButton) getActivity().findViewById(R.id.rdAll);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.buy_donate_key_for_unlocked_access);
        builder.setPositiveButton(R.string.buy_donation_key_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.eldezo.bf3stats3.donate"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        };
        // Clicking a restricted option shows the purchase prompt. The selection still changes, and
        // getCount then reports an empty grid.
        r1.setOnClickListener(listener);
        r2.setOnClickListener(listener);
    }

    @Override
    public void onDestroyView() {
        playerMgr.removeChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayersChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playerMgr.hasCurrentPlayer()) {
                    player = playerMgr.getCurrentPlayer();
                    adapter.updateData();
                }
            }
        });
    }

    private boolean hasDonateKey() {
        return App.getInstance().hasPremiumVersion();
    }

    private class DogtagsAdapter extends BaseAdapter {

        private final BlDogtagDB dogtagDb = playerMgr.getDogtagDB();
        private final List<BlDogtag> dogtags = new ArrayList<BlDogtag>();
        private final View dialogView;
        private final AlertDialog dialog;
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

        /**
         * With these defaults the first load uses the HIDE_UNTAKEN filter.
         */
        private volatile boolean hideLockedUntaken = true;
        private volatile DogtagHighlight highlight = DogtagHighlight.HIGHLIGHT_TAKEN;

        public DogtagsAdapter() {
            // Order matters: createInfoDialog wraps dialogView, so the view must exist first.
            dialogView = createDialogView(getActivity());
            dialog = createInfoDialog(getActivity());
            setActionHandlers();
        }
        
        private View createDialogView(Activity context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialoglayout = inflater.inflate(R.layout.dogtag_info, null);
            dialoglayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // dialog is assigned in the constructor right after this view is built, so it
                    // is set before any touch can arrive.
                    dialog.dismiss();
                    return true;
                }
            });
            return dialoglayout;
        }

        private void setActionHandlers() {
            final CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.chkHideUntakenLocked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideLockedUntaken = isChecked;
                    // A filter change needs a full rebuild of the list, not just a redraw.
                    onPlayersChanged();
                }
            });

            RadioGroup radioGrp = (RadioGroup) getActivity().findViewById(R.id.rbgDogtags);
            radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rdTaken:
                            highlight = DogtagHighlight.HIGHLIGHT_TAKEN;
                            // Only premium users get the checkbox back. For others it stays
                            // disabled.
                            if (hasDonateKey()) checkBox.setEnabled(true);
                            break;
                        case R.id.rdUnlocked:
                            highlight = DogtagHighlight.HIGHLIGHT_UNLOCKED;
                            if (hasDonateKey()) checkBox.setEnabled(true);
                            break;
                        case R.id.rdAll:
                            highlight = DogtagHighlight.BOTH;
                            if (hasDonateKey()) {
                                // Hiding has no meaning in Both mode, so the box is cleared and
                                // locked. If unchecking changes its state, the listener above sets
                                // hideLockedUntaken to false and rebuilds the list.
                                checkBox.setChecked(false);
                                checkBox.setEnabled(false);
                            }
                            break;
                    }
                    // The filter depends on the highlight only while hiding is on. Otherwise only
                    // alpha and counters change, so a redraw is enough.
                    if (hideLockedUntaken)
                        onPlayersChanged();
                    else
                        adapter.notifyDataSetChanged();
                }
            });
        }

        private AlertDialog createInfoDialog(Activity context) {
            AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).setView(dialogView).create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public void updateData() {
            dogtags.clear();
            // With no player, or no dogtag data, the grid becomes empty.
            if (player != null) {
                if (player.blDogtags != null) {
                    BlDogtagDB.DogtagFilter filter = getFilter();
                    dogtags.addAll(dogtagDb.getAllDogtags(player.blDogtags, filter));
                }
            }

            notifyDataSetChanged();
        }

        private BlDogtagDB.DogtagFilter getFilter() {
            // With hiding off, every tag is listed. With hiding on, Taken mode hides untaken tags
            // and any other mode hides locked ones.
            return !hideLockedUntaken ? BlDogtagDB.DogtagFilter.ALL
                    : highlight == DogtagHighlight.HIGHLIGHT_TAKEN ?
                        BlDogtagDB.DogtagFilter.HIDE_UNTAKEN :
                        BlDogtagDB.DogtagFilter.HIDE_LOCKED;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // A view with no holder tag cannot be reused, so a fresh one is inflated.
            if (v == null || v.getTag() == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.dogtag_grid_item, null);

                holder = new ViewHolder();
                holder.counterView = (TextView) v.findViewById(R.id.lblDogtagCount);
                holder.imageView = (ImageView) v.findViewById(R.id.imgDogtag);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            BlDogtag dogtag = getItem(position);
            // Clears the recycled image so the previous row's dogtag does not show while the new
            // one loads.
            holder.imageView.setImageDrawable(null);
            // The listener is rebound on every call because a recycled view may now stand for a
            // different dogtag.
            setImageClickHandler(holder.imageView, dogtag);

            String imagePath = dogtag.smallImagePath;
            if (imagePath != null) {
                holder.imageView.setTag(imagePath);
                imgMgr.displayImage(new ImageRef.NormalImageRef(imagePath, holder.imageView, getActivity(), ImageScaler.TWO_THIRD_QUARTER_SCALE));
            }

            // The count appears only for taken tags in Taken or Both mode, for example "x3".
            if (highlight == DogtagHighlight.HIGHLIGHT_UNLOCKED || !dogtag.isTaken())
                holder.counterView.setText("");
            else
                holder.counterView.setText("x" + dogtag.takenInfo.counter);

            // Alpha 255 is opaque and 96 is dimmed. Taken mode dims untaken tags, and the other
            // modes dim locked ones.
            if (highlight == DogtagHighlight.HIGHLIGHT_TAKEN) {
                if (dogtag.isTaken())
                    holder.imageView.setAlpha(255);
                else
                    holder.imageView.setAlpha(96);
            } else {
                if (dogtag.isUnlocked)
                    holder.imageView.setAlpha(255);
                else
                    holder.imageView.setAlpha(96);
            }

            return v;
        }

        private void setImageClickHandler(ImageView imageView, final BlDogtag dogtag) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single dialog view is shared by all tags, so every field is overwritten,
                    // with blanks for untaken tags.
                    TextView nameView = (TextView) dialogView.findViewById(R.id.lblDogtagName);
                    nameView.setText(dogtag.name);
                    
                    TextView descView = (TextView) dialogView.findViewById(R.id.lblDogtagDesc);
                    descView.setText(dogtag.description);

                    TextView lastTakenView = (TextView) dialogView.findViewById(R.id.lblDogtagLastTaken);
                    TextView takenFromView = (TextView) dialogView.findViewById(R.id.lblDogtagTakenFrom);
                    TextView countView = (TextView) dialogView.findViewById(R.id.lblDogtagTimesTaken);
                    if (dogtag.isTaken()) {
                        lastTakenView.setText(dateFormat.format(dogtag.takenInfo.timestamp));
                        takenFromView.setText(dogtag.takenInfo.name);
                        countView.setText(Integer.toString(dogtag.takenInfo.counter));
                    } else {
                        lastTakenView.setText("");
                        takenFromView.setText("");
                        countView.setText("");
                    }
                    
                    ImageView imgView = (ImageView) dialogView.findViewById(R.id.imgDogtag);
                    // Starts with what tryGetBitmap returns for the small image, then requests the
                    // medium image unscaled.
                    imgView.setImageBitmap(imgMgr.tryGetBitmap(dogtag.smallImagePath, true));
                    String imagePath = dogtag.mediumImagePath;
                    if (imagePath != null) {
                        imgView.setTag(imagePath);
                        imgMgr.displayImage(new ImageRef.NormalImageRef(imagePath, imgView, getActivity(), ImageScaler.NO_SCALING));
                    }
                    
                    dialog.show();
                }
            });
        }

        @Override
        public int getCount() {
            // Without the premium version, only Taken mode reports any items. Other modes show an
            // empty grid.
            return (player != null && (hasDonateKey() || highlight == DogtagHighlight.HIGHLIGHT_TAKEN)) ?
                    dogtags.size() : 0;
        }

        @Override
        public BlDogtag getItem(int position) {
            return dogtags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private static enum DogtagHighlight {
        BOTH, HIGHLIGHT_TAKEN, HIGHLIGHT_UNLOCKED
    }

    private static class ViewHolder {
        public TextView counterView;
        public ImageView imageView;
    }

}
