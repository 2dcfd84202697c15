/*
 * Shows every ribbon defined in the shared data structure in a grid, with the current player's
 * count and medium image for each; ribbons the player has none of are dimmed. Tapping an icon
 * fills one shared dialog with that ribbon's name, description and images and shows it. The ribbon
 * list is fixed at construction, and setPlayer only swaps the player whose counts are shown.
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
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Ribbon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

class RibbonAdapter extends BaseAdapter {
	final RibbonsFragment fragment;

	private final DataStructure data;
	private final List<Ribbon> ribbons;
	private volatile Player player;
	final View dialogView;
	final AlertDialog dialog;

	RibbonAdapter(final RibbonsFragment fragment) {
		this.fragment = fragment;
		this.data = fragment.playerRepository.getDataStructure();
		// The list comes from the data structure, not from the player, so the grid holds the same
		// ribbons for every player.
		this.ribbons = new ArrayList<>(data.stats.ribbons.values());
		this.dialogView = createDialogView(fragment.getActivity());
		// One view and one dialog are built per adapter and reused for every tap; createDialog
		// reads dialogView, so that field must be set first.
		this.dialog = createDialog(fragment.getActivity());
	}

	private View createDialogView(Activity activity) {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(R.layout.ribbon_info, null);
	}

	private AlertDialog createDialog(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setCancelable(true)
				.setView(dialogView)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void setPlayer(final PlayerData playerData) {
		if (playerData == null) {
			// A null player hides every row, because getCount then returns 0.
			this.player = null;
		} else {
			this.player = playerData.player;
		}
		notifyDataSetChanged();
	}

	/****** Adapter Methods ******/

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RibbonViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ribbon_item, null);
			holder = new RibbonViewHolder();
			holder.countView = (TextView) convertView.findViewById(R.id.lblRibbonCount);
			holder.icon = (ImageView) convertView.findViewById(R.id.imgRibbon);
			convertView.setTag(holder);
		} else {
			holder = (RibbonViewHolder) convertView.getTag();
		}

		Ribbon ribbon = getRibbon(position);
		holder.countView.setText("x" + ribbon.getCount(player));
		// Recycled views still carry the previous ribbon's image and listener, so both are cleared
		// first; a ribbon without a medium image stays blank and is not clickable.
		holder.icon.setImageDrawable(null);
		holder.icon.setOnClickListener(null);
		if (ribbon.img_medium != null) {
			holder.icon.setTag(ribbon.img_medium);
			if (ribbon.getCount(player) == 0) {
				// An alpha of 96 out of 255 dims the ribbons the player has a count of 0 for.
				holder.icon.setAlpha(96);
			} else {
				holder.icon.setAlpha(255);
			}
			bindClickListener(holder.icon, ribbon);

			final ImageRef imageRef = new ImageRefBuilder(ribbon.img_medium)
				.view(holder.icon, fragment.getActivity())
				.build();
			fragment.imageLoader.request(imageRef);
		}
		return convertView;
	}

	private void bindClickListener(ImageView imageView, final Ribbon ribbon) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Populate dialog with view
				((TextView) dialogView.findViewById(R.id.lblRibbonDesc)).setText(ribbon.desc);
				((TextView) dialogView.findViewById(R.id.lblRibbonName)).setText(ribbon.name);
				if (ribbon.img_medium != null) {
					ImageView icon = (ImageView) dialogView.findViewById(R.id.imgRibbon);
					final ImageRef mediumRef = new ImageRefBuilder(ribbon.img_medium)
						.view(icon, fragment.getActivity())
						.build();
					final ImageRef largeRef = new ImageRefBuilder(ribbon.img_large)
						.view(icon, fragment.getActivity())
						.scale(0.5D)
						.build();
					// The medium image is set at once from load; the large image, scaled by 0.5,
					// is then requested for the same view.
					icon.setImageBitmap(fragment.imageLoader.load(mediumRef));
					fragment.imageLoader.request(largeRef);
				}
				// Open dialog
				dialog.show();
			}
		});
	}

	@Override
	public int getCount() {
		return player == null ? 0 : ribbons.size();
	}

	@Override
	public Object getItem(int position) {
		return getRibbon(position);
	}

	public Ribbon getRibbon(int position) {
		return ribbons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
