/*
 * Shows every ribbon from the game data structure in a grid, with the current player's count on
 * each and a dialog describing a tapped ribbon. The ribbon list is taken once from the player
 * manager's data structure when the adapter is built. Only the counts depend on the player, so a
 * player change, posted to the UI thread, just swaps the player and redraws. One dialog and its
 * view are created per adapter and reused for every ribbon. Touching the dialog content or outside
 * it closes it, and destroying the view dismisses it and unregisters the listener.
 */
package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Ribbon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

public class RibbonsTab extends Fragment implements PlayersListener {
	private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
	private final ImageManager imgMgr = App.getInstance().getImageManager();
	private volatile Player player;
	private RibbonAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ribbons, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		player = playerMgr.getCurrentPlayer();
		adapter = new RibbonAdapter();
		
		if (playerMgr.hasCurrentPlayer()) {
			adapter.updateData();
		}

		GridView grid = (GridView)getActivity().findViewById(R.id.grdRibbons);
		grid.setAdapter(adapter);
		
		playerMgr.addChangeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		playerMgr.removeChangeListener(this);
		// Dismissing here keeps the shared dialog from staying open after the fragment's view is
		// gone.
		adapter.dialog.dismiss();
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
	
	private class RibbonAdapter extends BaseAdapter {
		private final DataStructure structure;
		private final List<Ribbon> ribbons;
		private final AlertDialog dialog;
		private final View dialogView;
		
		public RibbonAdapter() {
			super();
			
			structure = playerMgr.getDataStructure();
			// The list comes from the data structure, not the player, so it is filled even when no
			// player is loaded; getCount hides it until one is.
			ribbons = new ArrayList<Ribbon>(structure.stats.ribbons.values());
			// dialogView must be built before dialog because createInfoDialog reads that field.
			// The touch listener reads dialog only when touched, by which time the field is
			// assigned.
			dialogView = createDialogView(getActivity());
			dialog = createInfoDialog(getActivity());
		}
		
		private View createDialogView(Activity ctx) {
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View dialoglayout = inflater.inflate(R.layout.ribbon_info, null);
			dialoglayout.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					dialog.dismiss();
					return true;
				}
			});
			return dialoglayout;
		}
		
		private AlertDialog createInfoDialog(Activity ctx) {
			AlertDialog ret = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setView(dialogView)
				.create();
			ret.setCanceledOnTouchOutside(true);
			return ret;
		}

		/**
		 * Counts are read from the player at bind time, so redrawing is all an update needs.
		 */
		public void updateData() {
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.ribbon_item, null);
				
				holder = new ViewHolder();
				holder.counterView = (TextView)v.findViewById(R.id.lblRibbonCount);
				holder.imageView = (ImageView)v.findViewById(R.id.imgRibbon);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			Ribbon ribbon = getItem(position);
			
			// With a count of 3 the cell shows x3 at alpha 255. A count of 0 is drawn at alpha 96
			// out of 255, dimming ribbons the player lacks.
			holder.counterView.setText("x" + ribbon.getCount(player));
			// The image is cleared first so a recycled cell never keeps the previous ribbon's
			// picture, even when this ribbon has no image.
			holder.imageView.setImageDrawable(null);
			
			if (ribbon.img_medium != null) {
				holder.imageView.setTag(ribbon.img_medium);
				if (ribbon.getCount(player) == 0) {
					holder.imageView.setAlpha(96);
				} else {
					holder.imageView.setAlpha(255);
				}
				setImageClickHandler(holder.imageView, ribbon);
				imgMgr.displayImage(new ImageRef.NormalImageRef(ribbon.img_medium, holder.imageView, getActivity(), ImageScaler.NO_SCALING));
			} else {
				// Without an image, the tag and click listener are cleared so a recycled cell
				// keeps neither from its previous ribbon.
				holder.imageView.setTag(null);
				holder.imageView.setOnClickListener(null);
			}
			
			return v;
		}
		
		private void setImageClickHandler(ImageView imageView, final Ribbon ribbon) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The single shared dialog view is refilled on every tap, so it shows the
					// ribbon tapped last.
					TextView descView = (TextView)dialogView.findViewById(R.id.lblRibbonDesc);
					descView.setText(ribbon.desc);
					
					TextView nameView = (TextView)dialogView.findViewById(R.id.lblRibbonName);
					nameView.setText(ribbon.name);
					
					if (ribbon.img_medium != null) {
						ImageView imgView = (ImageView)dialogView.findViewById(R.id.imgRibbon);
						imgView.setTag(ribbon.img_medium);
						imgMgr.displayImage(new ImageRef.NormalImageRef(ribbon.img_medium, imgView, getActivity(), ImageScaler.NO_SCALING));
					}
					
					dialog.show();
				}
			});
		}

		@Override
		public int getCount() {
			// A null player gives an empty grid even though the ribbon list is full, since every
			// count needs a player.
			return player == null ? 0 : ribbons.size();
		}

		@Override
		public Ribbon getItem(int position) {
			return ribbons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	private static class ViewHolder {
		public TextView counterView;
		public ImageView imageView;
	}
}
