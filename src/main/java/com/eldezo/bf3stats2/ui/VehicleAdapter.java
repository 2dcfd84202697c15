/*
 * Feeds a ListView with one row per vehicle, showing name, kills per minute, kills and time for
 * the current player. The vehicle list is filled once in the constructor from the data structure's
 * vehicle map. The player is set later through setPlayer, and until then getCount reports no rows.
 * The comparators read the player field, so setPlayer re-sorts only once a player exists. A single
 * click listener serves every row: it uses the position stored in each row's holder to open the
 * detail activity with the vehicle's map key.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.activities.VehicleDetailActivity;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Vehicle;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class VehicleAdapter extends BaseAdapter {

    /**
     * Read by getView and by every comparator. A null value hides all rows.
     */
    volatile Player player;
    final VehiclesFragment fragment;
    private final DataStructure data;
    private final List<Vehicle> vehicles = new ArrayList<Vehicle>();
    /**
     * Kept for reverse lookup, so a click can turn the chosen vehicle back into its key.
     */
    final Map<String,Vehicle> vehicleMap;
    private final SortableTable<Vehicle> sorter;
    /**
     * This field initializer runs before the constructor body, but the listener touches fragment
     * only when a row is clicked.
     */
    private final View.OnClickListener clickListener = createClickListener();

    VehicleAdapter(VehiclesFragment fragment) {
        data = fragment.dataSource.getDataStructure();
        // The list is filled once here and never rebuilt. Sorting only reorders this same list.
        vehicles.addAll(data.stats.vehicles.values());
        vehicleMap = data.stats.vehicles;
        // fragment must be assigned before createSorter, which looks up header views through
        // fragment.getActivity().
        this.fragment = fragment;
        sorter = createSorter();
    }

    @Override
    public Object getItem(int i) {
        return getVehicle(i);
    }

    public void setPlayer(PlayerData playerData){
        // A null player makes getCount return 0.
        if(playerData == null) player = null;
        else {
            player = playerData.player;
            // The list is re-sorted only when a player is present, because the comparators pass
            // player to the stats getters.
            sorter.refresh();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VehicleViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vehicle_item, null);
            holder = new VehicleViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.lblVehicleName);
            holder.killsMinute = (TextView) convertView.findViewById(R.id.lblVehicleKillMin);
            holder.kills = (TextView) convertView.findViewById(R.id.lblVehicleKills);
            holder.time = (TextView) convertView.findViewById(R.id.lblVehicleTime);
            holder.image = (ImageView) convertView.findViewById(R.id.imgVehicle);

            convertView.setTag(holder);
        } else {
            holder = (VehicleViewHolder) convertView.getTag();
        }
        Vehicle vehicle = getVehicle(position);
        // Saved so the shared click listener can find which vehicle this recycled row now shows.
        holder.position = position;
        holder.name.setText(vehicle.name);
        // Formats to two decimals in the default locale. For example, 1.236 becomes "1.24".
        holder.killsMinute.setText(String.format("%.2f", vehicle.getKillsMinute(player)));
        holder.kills.setText(Long.toString(vehicle.getKills(player)));
        holder.time.setText(AppUtils.formatHoursMinutes(vehicle.getTime(player)));

        // Drops the previous row's image before the new request is issued.
        holder.image.setImageDrawable(null);
        if(vehicle.img != null) {
            ImageRef imageRef = new ImageRefBuilder(vehicle.img)
                                    .view(holder.image, fragment.getActivity())
                                    .scale(0.3D)
                                    .build();
            fragment.imageLoader.request(imageRef);
        }
        // The same listener is set on every row and relies on the holder stored as the view's tag.
        convertView.setOnClickListener(clickListener);
        return convertView;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleViewHolder holder = (VehicleViewHolder) v.getTag();
                // holder.position is the row's last bound position, read against the current list
                // order.
                Vehicle vehicle = getVehicle(holder.position);
                Intent intent = new Intent(fragment.getActivity(), VehicleDetailActivity.class);
                // The extra carries the map key found for this vehicle, not its display name.
                intent.putExtra("vehicle_name", AppUtils.findKeyByValue(vehicleMap, vehicle));
                fragment.getActivity().startActivity(intent);
            }
        };
    }

    /**
     * Detaches the sorter's header listeners, then notifies the list.
     */
    public void release(){
        sorter.clearClickListeners();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows without a player, even though vehicles is already filled.
        return player == null ? 0 : vehicles.size();
    }

    public Vehicle getVehicle(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever the list is re-sorted.
        return i;
    }

    private SortableTable<Vehicle> createSorter(){
        Activity activity = fragment.getActivity();
        TextView lblHeaderVehicle = (TextView) activity.findViewById(R.id.lblHeaderVehicle);
        TextView lblHeaderKills = (TextView) activity.findViewById(R.id.lblHeaderVehiclesKills);
        TextView lblHeaderKillMin = (TextView) activity.findViewById(R.id.lblHeaderVehiclesKillMin);
        TextView lblHeaderTime = (TextView) activity.findViewById(R.id.lblHeaderVehiclesTime);

        Comparator<Vehicle> nameComparator = new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle vehicle, Vehicle vehicle1) {
                // Sorts case-insensitively, in alphabetical order of display name.
                return vehicle.name.compareToIgnoreCase(vehicle1.name);
            }
        };

        Comparator<Vehicle> killsComparator = new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle vehicle, Vehicle vehicle1) {
                return AppUtils.compareLongs(vehicle.getKills(player), vehicle1.getKills(player));
            }
        };

        Comparator<Vehicle> killsMinComparator = new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle vehicle, Vehicle vehicle1) {
                return Double.compare(vehicle.getKillsMinute(player), vehicle1.getKillsMinute(player));
            }
        };

        Comparator<Vehicle> timeComparator = new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle vehicle, Vehicle vehicle1) {
                return Double.compare(vehicle.getTime(player), vehicle1.getTime(player));
            }
        };

        SortColumn<Vehicle> killsColumn   =  new SortColumn<>(lblHeaderKills, killsComparator);
        SortColumn<Vehicle> nameColumn    =  new SortColumn<>(lblHeaderVehicle, nameComparator);
        SortColumn<Vehicle> killMinColumn =  new SortColumn<>(lblHeaderKillMin, killsMinComparator);
        SortColumn<Vehicle> timeColumn    =  new SortColumn<>(lblHeaderTime, timeComparator);

        List<SortColumn<Vehicle>> columns = new ArrayList<>();
        columns.add(killsColumn);
        columns.add(nameColumn);
        columns.add(killMinColumn);
        columns.add(timeColumn);

        // Four columns sort the vehicles list in place, with kills decreasing as the starting
        // sort.
        return new SortableTable<>(columns, vehicles, killsColumn, SortOrder.DECREASING, this);
    }
}
