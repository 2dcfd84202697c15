/*
 * Feeds a grid of medal icons for the current player and shows one shared pop-up with a medal's
 * details when its icon is tapped. The medal list is copied once from the data structure held by
 * the host's player manager. The player is swapped in through setPlayer, and the grid stays empty
 * until one is set. Each cell shows how many of that medal the player has, dims medals not yet
 * earned and asks the host's image loader for the medium image. A tap fills the single info view
 * with name, description and progress, then shows the single dialog built around that view.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Medal;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

class MedalGridAdapter extends BaseAdapter
{
    final MedalsFragment host;
    private final DataStructure data;
    /**
     * Fixed order of medals, copied once from the map's values; every position passed to getMedal
     * indexes this list.
     */
    private final List<Medal> medals;
    final View infoView;
    final AlertDialog infoDialog;
    /**
     * Read by getView and by the click handler at the time they run; null makes getCount report
     * zero cells.
     */
    volatile Player player;

    MedalGridAdapter(MedalsFragment host)
    {
        this.host = host;
        this.data = host.playerManager.getDataStructure();
        this.medals = new ArrayList<Medal>(data.stats.medals.values());
        // infoView must be assigned before createInfoDialog runs, because the builder is given
        // that field; swapping these two lines would build the dialog around a null view.
        this.infoView = createInfoView(host.getActivity());
        this.infoDialog = createInfoDialog(host.getActivity());
    }

    private View createInfoView(Activity activity)
    {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.medal_info, null);
    }

    private AlertDialog createInfoDialog(Activity activity)
    {
        // pretty standard AlertDialog boilerplate code...
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(infoView);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // close on background touch:
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /** Sets the player */
    public void setPlayer(PlayerData value)
    {
        if (value == null)
        {
            this.player = null;
        } else
        {
            this.player = value.player;
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (player != null)
        {
            MedalHolder holder;
            // Inflate and look up child views only for a new cell; a recycled cell already carries
            // its holder in the tag.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) host.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.medal_item, null);
                holder = new MedalHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.lblMedalCount);
                holder.medalImage = (ImageView) convertView.findViewById(R.id.imgMedal);
                convertView.setTag(holder);
            } else
            {
                holder = (MedalHolder) convertView.getTag();
            }
            Medal medal = getMedal(position);
            holder.countText.setText("x" + medal.getCount(player));
            // Clear the image and listener first, so a recycled cell never shows or opens the
            // previous medal while the new image loads or when this medal has no image.
            holder.medalImage.setImageDrawable(null);
            holder.medalImage.setOnClickListener(null);
            if (medal.img_medium != null)
            {
                if (medal.getCount(player) == 0)
                {
                    // A medal with a count of 0 is drawn at 96 of 255 opacity, about 38 percent,
                    // so it reads as not yet earned.
                    holder.medalImage.setAlpha(96);
                } else
                {
                    holder.medalImage.setAlpha(255);
                }

                bindClick(holder.medalImage, medal);

                // The reference ties the image to this cell's view, so the loader can deliver it
                // there.
                ImageRef ref = new ImageRefBuilder(medal.img_medium).view(holder.medalImage, host.getActivity()).build();
                host.imageLoader.request(ref);
            }
        }
        return convertView;
    }

    private void bindClick(final ImageView medalImage, final Medal medal)
    {
        medalImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every tap overwrites the same shared view, so the dialog always shows the last
                // tapped medal.
                TextView text = (TextView) infoView.findViewById(R.id.lblMedalDesc);
                text.setText(medal.desc);

                text = (TextView) infoView.findViewById(R.id.lblMedalName);
                text.setText(medal.name);

                text = (TextView) infoView.findViewById(R.id.lblMedalProgressText);
                text.setText(medal.getProgressText(player));

                ProgressBar progressBar = (ProgressBar) infoView.findViewById(R.id.pgrMedal);
                progressBar.setMax(100);
                // The completed fraction becomes a whole percent; for example 0.425 gives 42.5,
                // which the cast truncates to 42.
                progressBar.setProgress((int) (100 * medal.getPercentCompleted(player)));

                ImageView image = (ImageView) infoView.findViewById(R.id.imgMedal);
                image.setImageDrawable(null);
                if (medal.img_medium != null)
                {
                    ImageRef mediumRef = new ImageRefBuilder(medal.img_medium).view(image, host.getActivity()).build();
                    ImageRef largeRef = new ImageRefBuilder(medal.img_large).view(image, host.getActivity()).scale(0.5).build();

                    // The medium bitmap is set right away from load, then the large image is
                    // requested for the same view at half scale, so it can take the medium one's
                    // place.
                    image.setImageBitmap(host.imageLoader.load(mediumRef));
                    host.imageLoader.request(largeRef);
                }

                infoDialog.show();
            }
        });
    }
}
