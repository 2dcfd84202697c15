/*
 * Shows the current player's weapon statistics as a sortable list inside a fragment. Once the
 * activity exists, it builds a WeaponAdapter over the weapons in the manager's data structure,
 * sorts it through a HeaderController bound to the column header views, and registers for player
 * changes. Each change swaps in the new player, then re-sorts and redraws the list. Row values and
 * sort comparators all read the shared player field, so they follow whichever player was set last.
 * Tapping a row opens WeaponDetailActivity for that weapon, and onDestroyView unregisters the
 * listener and detaches the header clicks.
 */
package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.activities.WeaponDetailActivity;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats2.utils.HeaderController;
import com.eldezo.bf3stats2.utils.Misc;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Weapon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WeaponTab extends Fragment implements PlayersListener {

	private final PlayerManager playerMgr;
	private final ImageManager imgMgr;
	private WeaponAdapter adapter;
	private Player player;

	/**
	 * Both managers are fetched once from the App singleton and kept in final fields, so the
	 * fragment uses the same instances for its whole life.
	 */
	public WeaponTab() {
		super();
		playerMgr = App.getInstance().getPlayerManager();
		imgMgr = App.getInstance().getImageManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weapons, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If this is null, getCount reports zero rows until onPlayersChanged sets a player.
		player = playerMgr.getCurrentPlayer();
		// Built here rather than in the constructor because createHeaderManager finds the header
		// views through the activity, which is only reachable once the fragment is attached and
		// its layout inflated.
		adapter = new WeaponAdapter();
		ListView listView = (ListView) getActivity().findViewById(R.id.lstWeapons);
		listView.setAdapter(adapter);
		// Sorting runs only when a player exists, since the comparators read that player's stats;
		// otherwise the rows wait for onPlayersChanged.
		if (playerMgr.hasCurrentPlayer()) {
			adapter.updateData();
		}
		// Registered after the adapter exists, so a change callback never finds adapter null.
		playerMgr.addChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		// Unregistering first stops change callbacks from reaching an adapter whose header
		// listeners are being torn down.
		playerMgr.removeChangeListener(this);
		adapter.cleanUp();
		super.onDestroyView();
	}

	@Override
	public void onPlayersChanged() {
		// The callback re-sorts the shared list and notifies the adapter, which touches views, so
		// the work is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A change that leaves no current player keeps the old player and ordering on
				// screen.
				if (playerMgr.hasCurrentPlayer()) {
					player = playerMgr.getCurrentPlayer();
					adapter.updateData();
				}
			}
		});
	}

	/**
	 * Feeds one row per weapon from a list that the header controller reorders in place; the click
	 * listener and header controller are created once in the constructor and shared by all rows.
	 */
	private class WeaponAdapter extends BaseAdapter {

		private final DataStructure structure;
		private final List<Weapon> weapons;
		private final Map<String, Weapon> weaponMap;
		private final HeaderController<Weapon> headerMgr;
		private final View.OnClickListener clickListener;

		public WeaponAdapter() {
			structure = playerMgr.getDataStructure();
			// A separate list copy of the map values, so HeaderController can reorder it in place
			// without touching the map.
			weapons = new ArrayList<Weapon>(structure.stats.weapons.values());
			// The original map is kept to turn a clicked weapon back into its key for the detail
			// screen.
			weaponMap = structure.stats.weapons;
			headerMgr = createHeaderManager();
			clickListener = createOnClickListener();
			// call updateData() or cleanUp() when ready
		}

		public void updateData() {
			// Re-sorts by the current header and direction; the comparators read the player field
			// at call time, so this also applies a newly set player.
			headerMgr.updateSorting();
			notifyDataSetChanged();
		}

		public void cleanUp() {
			headerMgr.dismissListeners();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// Child views are looked up and cached only for a fresh row; a recycled row reuses the
			// holder stored in its tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.weapon_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) v.findViewById(R.id.lblWeaponName);
				holder.killsView = (TextView) v.findViewById(R.id.lblWeaponKills);
				holder.killsMinView = (TextView) v.findViewById(R.id.lblWeaponKillMin);
				holder.accuracyView = (TextView) v.findViewById(R.id.lblWeaponAccuracy);
				holder.serviceStarView = (TextView) v.findViewById(R.id.lblServiceStar);
				holder.imageView = (ImageView) v.findViewById(R.id.imgWeapon);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Weapon weapon = getItem(position);
			// Refreshed on every bind because a recycled row moves to new positions, and the click
			// listener reads the position from here.
			holder.position = position;
			holder.nameView.setText(weapon.name);
			holder.killsMinView.setText(String.format("%.2f", weapon.getKillsMin(player)));
			holder.killsView.setText(Long.toString(weapon.getKills(player)));
			// Accuracy is a fraction scaled to percent, e.g. 0.2345 becomes "23.5 %"; the doubled
			// percent sign prints a literal one.
			holder.accuracyView.setText(String.format("%.1f %%", 100.0 * weapon.getAccuracy(player)));

			// A weapon without star data shows "0x" rather than a blank.
			if (weapon.star != null) {
				holder.serviceStarView.setText(weapon.star.getCount(player) + "x");
			} else {
				holder.serviceStarView.setText("0x");
			}

			// Cleared first so a recycled row never keeps the previous weapon's image while the
			// new one loads, or at all when this weapon has none.
			holder.imageView.setImageDrawable(null);
			if (weapon.img != null) {
				holder.imageView.setTag(weapon.img);
				imgMgr.displayImage(new ImageRef.NormalImageRef(weapon.img, holder.imageView, getActivity(),
						ImageScaler.BOTH));
			}

			// One shared listener serves every row; it finds the row through the holder kept in
			// the view's tag.
			v.setOnClickListener(clickListener);
			return v;
		}

		private View.OnClickListener createOnClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					Weapon weapon = getItem(holder.position);

					Intent intent = new Intent(getActivity(), WeaponDetailActivity.class);
					// The detail screen receives the map key, found by looking up this weapon as a
					// value in weaponMap, not the display name.
					intent.putExtra("weapon_name", Misc.getKeyForValue(weaponMap, weapon));
					getActivity().startActivity(intent);
				}
			};
		}

		@Override
		public int getCount() {
			// No rows are shown while no player is known, because every cell and comparator needs
			// one.
			if (player == null) {
				return 0;
			}
			return weapons.size();
		}

		@Override
		public Weapon getItem(int position) {
			return weapons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Wires the four column headers to comparators and starts sorted by kills, highest first.
		 * Each comparator defines ascending order, and the header derives descending order by
		 * reversing it.
		 */
		private HeaderController<Weapon> createHeaderManager() {
			Activity activity = getActivity();
			TextView weaponView = (TextView) activity.findViewById(R.id.lblHeaderWeapon);
			TextView killsView = (TextView) activity.findViewById(R.id.lblHeaderWeaponKills);
			TextView killMinView = (TextView) activity.findViewById(R.id.lblHeaderWeaponKillMin);
			TextView accuracyView = (TextView) activity.findViewById(R.id.lblHeaderWeaponAccuracy);

			Comparator<Weapon> incWeapon = new Comparator<Weapon>() {
				@Override
				public int compare(Weapon w1, Weapon w2) {
					return w1.name.compareToIgnoreCase(w2.name);
				}
			};

			Comparator<Weapon> incKills = new Comparator<Weapon>() {
				@Override
				public int compare(Weapon w1, Weapon w2) {
					return Misc.compareLong(w1.getKills(player), w2.getKills(player));
				}
			};

			Comparator<Weapon> incKillsmin = new Comparator<Weapon>() {
				@Override
				public int compare(Weapon w1, Weapon w2) {
					return Double.compare(w1.getKillsMin(player), w2.getKillsMin(player));
				}
			};

			Comparator<Weapon> incAccuracy = new Comparator<Weapon>() {
				@Override
				public int compare(Weapon w1, Weapon w2) {
					return Double.compare(w1.getAccuracy(player), w2.getAccuracy(player));
				}
			};

			HeaderController.Header<Weapon> killHeader = new HeaderController.Header<Weapon>(killsView, incKills);
			HeaderController.Header<Weapon> weaponHeader = new HeaderController.Header<Weapon>(weaponView, incWeapon);
			HeaderController.Header<Weapon> killsMinHeader = new HeaderController.Header<Weapon>(killMinView,
					incKillsmin);
			HeaderController.Header<Weapon> accuracyHeader = new HeaderController.Header<Weapon>(accuracyView,
					incAccuracy);

			ArrayList<HeaderController.Header<Weapon>> headers = new ArrayList<HeaderController.Header<Weapon>>();
			headers.add(killHeader);
			headers.add(weaponHeader);
			headers.add(killsMinHeader);
			headers.add(accuracyHeader);

			// The controller sorts this adapter's weapons list in place and calls
			// notifyDataSetChanged on this adapter after each change.
			return new HeaderController<Weapon>(headers, weapons, killHeader,
					HeaderController.HeaderState.DECREASING, this);
		}
	}

	/**
	 * Per-row cache of child views plus the row's current position, stored as the row view's tag.
	 */
	private static class ViewHolder {
		public int position;
		public TextView nameView;
		public TextView killsView;
		public TextView killsMinView;
		public TextView accuracyView;
		public TextView serviceStarView;
		public ImageView imageView;
	}
}
