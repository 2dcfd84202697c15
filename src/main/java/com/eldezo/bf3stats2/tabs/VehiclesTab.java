/*
 * Shows one row per vehicle with the current player's kills, kills per minute and time, sortable
 * by any of four headers, and opens a detail screen when a row is tapped. The vehicle list is
 * copied once from the data structure's vehicle map; the per-player numbers are read through the
 * fragment's player field, both when rows are drawn and when comparators sort. Player changes are
 * posted to the UI thread, where the field is updated first and then the adapter re-sorts and
 * redraws. A single click listener finds the tapped vehicle through the position stored in each
 * row's holder.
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
import com.eldezo.bf3stats2.activities.VehicleDetailActivity;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats2.utils.HeaderController;
import com.eldezo.bf3stats2.utils.Misc;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Vehicle;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VehiclesTab extends Fragment implements PlayersListener {

	private VehiclesAdapter adapter;
	/**
	 * Shared by getView, getCount and the comparators; null means no player, and the list then
	 * shows no rows.
	 */
	private Player player;
	private final PlayerManager playerMgr = App.getInstance()
			.getPlayerManager();
	private final ImageManager imgMgr = App.getInstance()
			.getImageManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vehicles, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This can be null; getCount then reports zero rows.
		player = playerMgr.getCurrentPlayer();
		adapter = new VehiclesAdapter();
		ListView listView = (ListView) getActivity().findViewById(
				R.id.lstVehicles);
		listView.setAdapter(adapter);

		if (playerMgr.hasCurrentPlayer())
			adapter.updateData();
		playerMgr.addChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		playerMgr.removeChangeListener(this);
		adapter.cleanUp();
		super.onDestroyView();
	}

	public void onPlayersChanged() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (playerMgr.hasCurrentPlayer()) {
					// The player is assigned before updateData because the comparators read this
					// field while sorting.
					player = playerMgr.getCurrentPlayer();
					adapter.updateData();
				}
			}
		});
	}

	private class VehiclesAdapter extends BaseAdapter {

		private final DataStructure structure = playerMgr
				.getDataStructure();
		/**
		 * Copied once from the map's values, so the set of vehicles comes from the data structure
		 * and does not change; updateData only reorders it.
		 */
		private final List<Vehicle> vehicles = new ArrayList<Vehicle>(
				structure.stats.vehicles.values());
		/**
		 * Kept so a tapped vehicle can be mapped back to its key for the detail screen.
		 */
		private final Map<String, Vehicle> vehicleMap = structure.stats.vehicles;
		/**
		 * Declaration order matters: structure and vehicles must be set before this runs, since
		 * the controller receives the vehicles list.
		 */
		private final HeaderController<Vehicle> headerMgr = createHeaderManager();
		private final View.OnClickListener clickListener = createOnClickListener();

		/**
		 * Rows are not reloaded here; the per-player values change through the player field, so
		 * re-sorting and redrawing is enough.
		 */
		public void updateData() {
			headerMgr.updateSorting();
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.vehicle_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) v
						.findViewById(R.id.lblVehicleName);
				holder.killsView = (TextView) v
						.findViewById(R.id.lblVehicleKills);
				holder.killsMinView = (TextView) v
						.findViewById(R.id.lblVehicleKillMin);
				holder.timeView = (TextView) v.findViewById(R.id.lblVehicleTime);
				holder.imageView = (ImageView) v.findViewById(R.id.imgVehicle);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Vehicle vehicle = getItem(position);

			// The position is stored on the holder because the one shared click listener has only
			// the row view to go on.
			holder.position = position;
			holder.nameView.setText(vehicle.name);
			// Two decimals, so a rate of 1.5 shows as 1.50.
			holder.killsMinView.setText(String.format("%.2f", vehicle
					.getKillsMinute(player)));
			holder.killsView.setText(Long.toString(vehicle.getKills(player)));
			holder.timeView.setText(Misc.getTimeString(vehicle.getTime(player)));
			// Cleared first so a recycled row never keeps the previous vehicle's picture.
			holder.imageView.setImageDrawable(null);
			if (vehicle.img != null) {
				holder.imageView.setTag(vehicle.img);
				imgMgr.displayImage(new ImageRef.NormalImageRef(vehicle.img,
						holder.imageView, getActivity(), ImageScaler.BOTH));
			}

			v.setOnClickListener(clickListener);

			return v;
		}

		private View.OnClickListener createOnClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's tag is the holder set in getView, which gives the position of the
					// vehicle currently bound to that row.
					ViewHolder holder = (ViewHolder) v.getTag();
					Vehicle vehicle = getItem(holder.position);

					Intent intent = new Intent(getActivity(),
							VehicleDetailActivity.class);
					// The key is found by a reverse lookup over the map, matching the vehicle by
					// value, and is passed to the detail screen as vehicle_name.
					intent.putExtra("vehicle_name", (String) Misc.getKeyForValue(
							vehicleMap, vehicle));
					getActivity().startActivity(intent);
				}
			};
		}

		public void cleanUp() {
			headerMgr.dismissListeners();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With no player nothing is listed, even though the vehicle list is already filled.
			return player == null ? 0 : vehicles.size();
		}

		@Override
		public Vehicle getItem(int position) {
			return vehicles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private HeaderController<Vehicle> createHeaderManager() {
			Activity activity = getActivity();

			TextView vehicleView = (TextView) activity
					.findViewById(R.id.lblHeaderVehicle);
			TextView killsView = (TextView) activity
					.findViewById(R.id.lblHeaderVehiclesKills);
			TextView killMinView = (TextView) activity
					.findViewById(R.id.lblHeaderVehiclesKillMin);
			TextView timeView = (TextView) activity
					.findViewById(R.id.lblHeaderVehiclesTime);

			Comparator<Vehicle> incVehicle = new Comparator<Vehicle>() {
				@Override
				public int compare(Vehicle v1, Vehicle v2) {
					return v1.name.compareToIgnoreCase(v2.name);
				}
			};
			Comparator<Vehicle> incKills = new Comparator<Vehicle>() {
				@Override
				public int compare(Vehicle v1, Vehicle v2) {
					// Every comparator passes the fragment's player field, so the order depends on
					// which player was current when the sort ran.
					return Misc.compareLong(v1.getKills(player), v2.getKills(player));
				}
			};
			Comparator<Vehicle> incKillsmin = new Comparator<Vehicle>() {
				@Override
				public int compare(Vehicle v1, Vehicle v2) {
					return Double.compare(v1.getKillsMinute(player),
							v2.getKillsMinute(player));
				}
			};
			Comparator<Vehicle> incTime = new Comparator<Vehicle>() {
				@Override
				public int compare(Vehicle v1, Vehicle v2) {
					return Double.compare(v1.getTime(player),
							v2.getTime(player));
				}
			};

			HeaderController.Header<Vehicle> killHeader = new HeaderController.Header<Vehicle>(killsView, incKills);
			HeaderController.Header<Vehicle> vehicleHeader = new HeaderController.Header<Vehicle>(vehicleView,
					incVehicle);
			HeaderController.Header<Vehicle> killsMinHeader = new HeaderController.Header<Vehicle>(killMinView,
					incKillsmin);
			HeaderController.Header<Vehicle> timeHeader = new HeaderController.Header<Vehicle>(timeView,
					incTime);

			ArrayList<HeaderController.Header<Vehicle>> headers = new ArrayList<HeaderController.Header<Vehicle>>();
			headers.add(killHeader);
			headers.add(vehicleHeader);
			headers.add(killsMinHeader);
			headers.add(timeHeader);

			// Rows start sorted by kills, in decreasing order.
			return new HeaderController<Vehicle>(headers, vehicles, killHeader,
					HeaderController.HeaderState.DECREASING, this);
		}
	}

	private static class ViewHolder {
		public TextView nameView;
		public TextView killsView;
		public TextView killsMinView;
		public TextView timeView;
		public ImageView imageView;

		// used for the onClick listener
		public int position;
	}
}
