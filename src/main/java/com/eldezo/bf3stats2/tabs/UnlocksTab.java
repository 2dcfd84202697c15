/*
 * Shows the current player's unlocks in a list with sortable column headers and a checkbox that
 * controls whether weapon unlocks are requested. The fragment creates the adapter in
 * onActivityCreated, loads the current player if one exists, and then registers for player
 * changes. Toggling the checkbox and player-change callbacks both go through onPlayersChanged,
 * which posts a reload to the UI thread. The adapter refills one shared list that the header
 * controller also holds, then re-sorts it and redraws.
 */
package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats2.utils.HeaderController;
import com.eldezo.bf3stats2.utils.Misc;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UnlocksTab extends Fragment implements PlayersListener {

	/**
	 * Created in onActivityCreated, so it stays null until the activity exists; onDestroyView and
	 * onPlayersChanged both rely on that having run.
	 */
	private UnlocksAdapter adapter;
	private final PlayerManager playerMgr = App.getInstance()
			.getPlayerManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.unlocks, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new UnlocksAdapter();
		ListView listView = (ListView) getActivity().findViewById(
				R.id.lstUnlocks);
		listView.setAdapter(adapter);

		setCheckboxHandler();

		// With no current player the list stays empty until the first change callback.
		if (playerMgr.hasCurrentPlayer())
			adapter.updateData(playerMgr.getCurrentPlayer());
		playerMgr.addChangeListener(this);
	}

	/**
	 * A checkbox change does not touch the list directly: it reuses the player-change path, so the
	 * reload reads the checkbox state again and happens only if a current player exists.
	 */
	private void setCheckboxHandler() {
		CheckBox checkbox = (CheckBox) getActivity().findViewById(
				R.id.chkWeaponUnlocks);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onPlayersChanged();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The listener is removed before cleanup so no posted reload is queued against an adapter
		// whose header listeners are already gone.
		playerMgr.removeChangeListener(this);
		adapter.cleanUp();
		super.onDestroyView();
	}

	@Override
	public void onPlayersChanged() {
		// The reload is posted to the UI thread, so the list and notifyDataSetChanged are only
		// changed there, whatever thread calls this.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (playerMgr.hasCurrentPlayer())
					adapter.updateData(playerMgr.getCurrentPlayer());
			}
		});
	}

	private class UnlocksAdapter extends BaseAdapter {

		/**
		 * Never reassigned: the header controller receives this exact instance, so updateData
		 * refills it in place to keep the two in step.
		 */
		private List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
		private final ImageManager imgMgr = App.getInstance()
				.getImageManager();
		private final DataStructure structure = App.getInstance()
				.getPlayerManager().getDataStructure();
		/**
		 * Must stay declared after unlocks, because field initializers run in order and
		 * createHeaderManager passes unlocks to the controller; it also reads header views through
		 * getActivity, so the adapter can only be built once the activity exists.
		 */
		private final HeaderController<GeneralUnlock> headerMgr = createHeaderManager();

		public void updateData(Player player) {
			unlocks.clear();
			if (player != null) {
				CheckBox checkBox = (CheckBox) getActivity().findViewById(
						R.id.chkWeaponUnlocks);
				// The checkbox state is passed to getAllUnlocks, which picks which unlocks come
				// back.
				unlocks.addAll(structure.getAllUnlocks(player,
						checkBox.isChecked()));
			}
			// Sorting runs after every refill, so the new rows take the header order currently
			// chosen.
			headerMgr.updateSorting();
			notifyDataSetChanged();
		}

		public void cleanUp() {
			headerMgr.dismissListeners();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.unlock_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) v.findViewById(R.id.lblUnlockName);
				holder.percentageView = (TextView) v
						.findViewById(R.id.lblUnlockPercent);
				holder.progressView = (ProgressBar) v
						.findViewById(R.id.pgrUnlock);
				holder.progressTextView = (TextView) v
						.findViewById(R.id.lblUnlockProgressText);
				holder.imageView = (ImageView) v.findViewById(R.id.imgUnlock);
				holder.leftTextView = (TextView) v
						.findViewById(R.id.lblUnlockLeftText);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}

			GeneralUnlock unlock = getItem(position);

			holder.nameView.setText(unlock.name);
			holder.percentageView.setText(unlock.getPercentString());
			holder.progressTextView.setText(unlock.progressText);
			// The bar runs from 0 to 100 and getProgress is scaled by 100 and truncated, so a
			// progress of 0.456 shows as 45.
			holder.progressView.setMax(100);
			holder.progressView
					.setProgress((int) (unlock.getProgress() * 100.0));
			holder.leftTextView.setText(unlock.scoreLeftText);
			// Recycled rows are cleared first, so a row never keeps the previous item's picture
			// while loading or when this unlock has no image.
			holder.imageView.setImageDrawable(null);

			if (unlock.img != null) {
				holder.imageView.setTag(unlock.img);
				imgMgr.displayImage(new ImageRef.NormalImageRef(unlock.img,
						holder.imageView, getActivity(), ImageScaler.BOTH));
			}
			return v;
		}

		@Override
		public int getCount() {
			return unlocks.size();
		}

		@Override
		public GeneralUnlock getItem(int position) {
			return unlocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private HeaderController<GeneralUnlock> createHeaderManager() {
			Activity activity = getActivity();

			TextView progressView = (TextView) activity
					.findViewById(R.id.lblHeaderUnlocksProgression);
			TextView scoreView = (TextView) activity
					.findViewById(R.id.lblHeaderUnlocksScore);

			Comparator<GeneralUnlock> progressComp = new Comparator<GeneralUnlock>() {
				@Override
				public int compare(GeneralUnlock u1, GeneralUnlock u2) {
					return Double.compare(u1.getProgress(), u2.getProgress());
				}
			};

			// The arguments are swapped, so this comparator orders by remaining score in the
			// opposite sense to the progress comparator.
			Comparator<GeneralUnlock> scoreComp = new Comparator<GeneralUnlock>() {
				@Override
				public int compare(GeneralUnlock u1, GeneralUnlock u2) {
					return Misc.compareLong(u2.getNeededScoreLeft(),
							u1.getNeededScoreLeft());
				}
			};

			HeaderController.Header<GeneralUnlock> progressHeader = new HeaderController.Header<GeneralUnlock>(
					progressView, progressComp);
			HeaderController.Header<GeneralUnlock> scoreHeader = new HeaderController.Header<GeneralUnlock>(
					scoreView, scoreComp);

			ArrayList<HeaderController.Header<GeneralUnlock>> headers = new ArrayList<HeaderController.Header<GeneralUnlock>>();
			headers.add(progressHeader);
			headers.add(scoreHeader);

			// The progress header is the default sort key, in decreasing order.
			return new HeaderController<GeneralUnlock>(headers, unlocks,
					progressHeader, HeaderController.HeaderState.DECREASING, this);
		}
	}

	private static class ViewHolder {
		public TextView nameView;
		public TextView percentageView;
		public ProgressBar progressView;
		public TextView progressTextView;
		public TextView leftTextView;
		public ImageView imageView;
	}
}
