/*
 * Shows one row per equipment type from the store's shared data structure, filled with the current
 * player's stats for that item. The list of equipment is fixed at construction; setPlayerData only
 * swaps the player and redraws. bindRow chooses labels and values by the item's exact name: each
 * known name fills up to three label and value pairs and blanks the rest. With no player, rows are
 * not written at all.
 */
package com.eldezo.bf3stats2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Equipment;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;

class EquipmentListAdapter extends BaseAdapter {

    final EquipmentListFragment fragment;
    private final ImageLoader imageLoader;
    private final DataStructure data;
    /**
     * Copied once from the equipment map's values, so the row order follows that map's iteration
     * order and never changes with the player.
     */
    private final List<Equipment> equipment;

    /**
     * Written by setPlayerData and read by bindRow; null means no player, and then rows are not
     * filled.
     */
    private volatile Player player;

    EquipmentListAdapter(EquipmentListFragment fragment) {
        this.fragment = fragment;
        this.imageLoader = App.getInstance().getImageLoader();
        this.data = App.getInstance().getPlayerStore().getDataStructure();
        this.equipment = new ArrayList<Equipment>(data.stats.equipment.values());
    }

    public void setPlayerData(PlayerData playerData) {
        // Null player data clears the player, and the redraw then leaves rows unfilled.
        if (playerData != null) {
            player = playerData.player;
        } else {
            player = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EquipmentViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.equipment_item, null);
            viewHolder = new EquipmentViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.lblEquipmentsName);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imgEquipment);
            viewHolder.label1View = (TextView)convertView.findViewById(R.id.lblEquipmentN1);
            viewHolder.label2View = (TextView)convertView.findViewById(R.id.lblEquipmentN2);
            viewHolder.label3View = (TextView)convertView.findViewById(R.id.lblEquipmentN3);
            viewHolder.value1View = (TextView)convertView.findViewById(R.id.lblEquipmentV1);
            viewHolder.value2View = (TextView)convertView.findViewById(R.id.lblEquipmentV2);
            viewHolder.value3View = (TextView)convertView.findViewById(R.id.lblEquipmentV3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EquipmentViewHolder)convertView.getTag();
        }

        Equipment equipment = getEquipment(position);
        bindRow(equipment, viewHolder);

        return convertView;
    }

    private void bindRow(Equipment equipment, EquipmentViewHolder holder) {
        // With no player nothing is written, so a recycled row keeps what it showed before and a
        // fresh row shows the layout's defaults.
        if (player != null) {
            holder.nameView.setText(equipment.name);

            // Names are matched exactly and case-sensitively; a name that matches no branch leaves
            // the text views as they were, but the image below is still reloaded.
            if (equipment.name.equals("REPAIR TOOL")) {
                holder.label1View.setText(R.string.time);
                holder.label2View.setText(R.string.kills);
                holder.label3View.setText(R.string.repairs);
                holder.value1View.setText(AppUtils.formatHoursMinutes(equipment.getTime(player)));
                holder.value2View.setText(Long.toString(equipment.getKills(player)));
                holder.value3View.setText(Long.toString(equipment.getRepairs(player)));
            } else if (equipment.name.equals("RADIO BEACON")) {
                holder.label1View.setText(R.string.spawns);
                holder.label2View.setText("");
                holder.label3View.setText("");
                holder.value1View.setText(Long.toString(equipment.getSpawns(player)));
                holder.value2View.setText("");
                holder.value3View.setText("");
            } else if (equipment.name.equals("M67 GRENADE") || equipment.name.equals("C4 EXPLOSIVES") || equipment.name.equals("M18 CLAYMORE") || equipment.name.equals("M15 AT MINE") || equipment.name.equals("M224 MORTAR")) {
                holder.label1View.setText(R.string.time);
                holder.label2View.setText(R.string.kills);
                holder.label3View.setText("");
                holder.value1View.setText(AppUtils.formatHoursMinutes(equipment.getTime(player)));
                holder.value2View.setText(Long.toString(equipment.getKills(player)));
                holder.value3View.setText("");
            } else if (equipment.name.equals("T-UGS")) {
                holder.label1View.setText(R.string.spots);
                holder.label2View.setText("");
                holder.label3View.setText("");
                holder.value1View.setText(Long.toString(equipment.getSpots(player)));
                holder.value2View.setText("");
                holder.value3View.setText("");
            } else if (equipment.name.equals("MAV")) {
                holder.label1View.setText(R.string.spots);
                holder.label2View.setText(R.string.kills);
                holder.label3View.setText("");
                holder.value1View.setText(Long.toString(equipment.getSpots(player)));
                holder.value2View.setText(Long.toString(equipment.getKills(player)));
                holder.value3View.setText("");
            } else if (equipment.name.equals("EOD BOT")) {
                holder.label1View.setText(R.string.kills);
                holder.label2View.setText("");
                holder.label3View.setText("");
                holder.value1View.setText(Long.toString(equipment.getKills(player)));
                holder.value2View.setText("");
                holder.value3View.setText("");
            } else if (equipment.name.equals("DEFIBRILLATOR")) {
                holder.label1View.setText(R.string.time);
                holder.label2View.setText(R.string.revives);
                holder.label3View.setText(R.string.kills);
                holder.value1View.setText(AppUtils.formatHoursMinutes(equipment.getTime(player)));
                holder.value2View.setText(Long.toString(equipment.getRevives(player)));
                holder.value3View.setText(Long.toString(equipment.getKills(player)));
            } else if (equipment.name.equals("SOFLAM")) {
                // SOFLAM blanks all six views, so only its name and image show.
                holder.label1View.setText("");
                holder.label2View.setText("");
                holder.label3View.setText("");
                holder.value1View.setText("");
                holder.value2View.setText("");
                holder.value3View.setText("");
            }

            // The recycled image is cleared first, so an item with a null img shows no picture
            // instead of the previous row's.
            holder.imageView.setImageDrawable(null);
            if (equipment.img != null) {
                ImageRef imageRef = new ImageRefBuilder(equipment.img)
                    .view(holder.imageView, fragment.getActivity())
                    .scale(0.3)
                    .build();
                imageLoader.request(imageRef);
            }
        }
    }

    @Override
    public int getCount() {
        // The count does not depend on the player, so rows exist even when none is loaded.
        return equipment.size();
    }

    @Override
    public Object getItem(int i) {
        return getEquipment(i);
    }

    public Equipment getEquipment(int i) {
        return equipment.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id; this is stable because the equipment list never changes
        // after construction.
        return i;
    }
}
