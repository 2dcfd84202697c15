/*
 * Feeds the specialization grid of KitsFragment, drawing one cell per specialization with its
 * image and completion. Tapping a cell's image opens a shared info dialog. The adapter reads the
 * player, data and image loader from the fragment, so cells show progress only once the fragment
 * has a player. refresh re-sorts by completion through UnlockComparator and notifies the grid. One
 * info view and one dialog are built in the constructor and refilled on each tap.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Specialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SpecializationAdapter extends BaseAdapter {
    private List<Specialization> specializations;
    final KitsFragment kitsFragment;
    final View infoView;
    final AlertDialog infoDialog;

    SpecializationAdapter(KitsFragment kitsFragment) {
        this.kitsFragment = kitsFragment;
        // Copied into an ArrayList so refresh can sort it in place without reordering the shared
        // collection; the set of items is fixed from here on.
        specializations = new ArrayList<Specialization>(kitsFragment.data.stats.specializations.values());
        // Needs the fragment's activity, so the adapter can only be built once the fragment is
        // attached, as in onActivityCreated.
        infoView = inflateInfoView(kitsFragment.getActivity());
        infoDialog = createInfoDialog(kitsFragment.getActivity());
    }

    @Override
    public int getCount() {
        return specializations.size();
    }

    @Override
    public Object getItem(int position) {
        return getSpecialization(position);
    }

    public Specialization getSpecialization(int position) {
        return specializations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when refresh re-sorts.
        return position;
    }

    public void refresh() {
        // The comparator casts each element to Unlock. Sorting is skipped when there is no player,
        // because completion is read per player.
        if(kitsFragment.player != null)
            Collections.sort(specializations, new UnlockComparator(kitsFragment.player));

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)kitsFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the grid attaches the returned view itself.
            convertView = inflater.inflate(R.layout.kit_item, null);

            holder = new ViewHolder();
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pgrKitItem);
            holder.image = (ImageView)convertView.findViewById(R.id.imgKitItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if(kitsFragment.player != null) {
            Specialization specialization = getSpecialization(position);
            // The fraction is scaled to 0..100 and truncated: 0.995 gives 99, so the bar stays
            // visible until completion reaches 1.0.
            int progress = (int)(specialization.getPercentCompleted(kitsFragment.player) * 100.0);
            // A finished specialization hides its bar and shows its image fully opaque; others are
            // drawn at half alpha, 128 of 255.
            if(progress == 100) {
                holder.progressBar.setVisibility(View.GONE);
                holder.image.setAlpha(255);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.image.setAlpha(128);
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(progress);
            }

            // convertView may be a recycled cell, so its old image and click handler are cleared
            // before this specialization's are set.
            holder.image.setImageDrawable(null);
            holder.image.setOnClickListener(null);

            // Without an image reference the cell gets no click handler, so no dialog opens for
            // it.
            if(specialization.img != null) {
                bindClick(holder.image, specialization);

                ImageRef imageRef = new ImageRefBuilder(specialization.img)
                        .view(holder.image, kitsFragment.getActivity())
                        .build();

                kitsFragment.imageLoader.request(imageRef);
            }
        }

        return convertView;
    }

    private View inflateInfoView(final Activity context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once, without a parent, because it becomes the dialog's content view.
        return inflater.inflate(R.layout.specialization_info, null);
    }

    private AlertDialog createInfoDialog(final Activity context) {
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(infoView)
                .create();
        // Tapping outside the dialog or pressing back dismisses it.
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    /**
     * The shared info view is filled at click time and reads kitsFragment.player then, so it
     * reflects the player current when tapped, not when the cell was bound.
     */
    private void bindClick(final ImageView imageView, final Specialization specialization) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView lblDesc = (TextView)infoView.findViewById(R.id.lblSpecDesc);
                lblDesc.setText(specialization.desc);

                TextView lblName = (TextView)infoView.findViewById(R.id.lblSpecName);
                lblName.setText(specialization.name);

                TextView lblProgress = (TextView)infoView.findViewById(R.id.lblSpecProgressText);
                lblProgress.setText(specialization.getProgressText(kitsFragment.player));

                ProgressBar progressBar = (ProgressBar)infoView.findViewById(R.id.pgrSpec);
                progressBar.setMax(100);
                progressBar.setProgress((int) (100.0 * specialization.getPercentCompleted(kitsFragment.player)));

                ImageView image = (ImageView)infoView.findViewById(R.id.imgSpec);
                // Cleared first so a previous tap's image does not remain when this specialization
                // has no image.
                image.setImageDrawable(null);

                if(specialization.img != null) {
                    ImageRef imageRef = new ImageRefBuilder(specialization.img)
                            .view(image, kitsFragment.getActivity())
                            .build();

                    kitsFragment.imageLoader.request(imageRef);
                }

                infoDialog.show();
            }
        });
    }
}
