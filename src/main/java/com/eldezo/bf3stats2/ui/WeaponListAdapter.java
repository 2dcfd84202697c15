/*
 * Backs the weapons ListView: copies every weapon from the shared data structure once and orders
 * the copy through a SortableTable with four header columns, kills descending at first. setPlayer
 * stores the player whose kills, kills per minute, accuracy and service stars the rows and
 * comparators read, and re-sorts; until a player is set getCount is zero, so no row is drawn. A
 * single click listener reads the row position from the holder, finds that weapon's key in the
 * weapon map and opens WeaponDetailActivity with it as the "weapon_name" extra. reset() detaches
 * the header listeners and invalidates the list.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.activities.WeaponDetailActivity;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Weapon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class WeaponListAdapter extends BaseAdapter {

    final WeaponsFragment fragment;

    private final DataStructure stats;
    /**
     * A separate list built from the map's values, so sorting reorders only this list and leaves
     * the map alone.
     */
    private final List<Weapon> weapons;
    /**
     * The map itself, kept to find a weapon's key when a row is clicked.
     */
    final Map<String, Weapon> weaponsByName;
    private final SortableTable<Weapon> sorter;
    private final View.OnClickListener clickListener;
    private final LayoutInflater inflater;
    /**
     * Read at compare time by the kills, kills/min and accuracy comparators, and by getView.
     */
    volatile Player player;

    WeaponListAdapter(WeaponsFragment fragment) {
        this.fragment = fragment;
        stats = fragment.dataSource.getDataStructure();
        weapons = new ArrayList<Weapon>(stats.stats.weapons.values());
        weaponsByName = stats.stats.weapons;
        // Must follow the weapons list, which createSorter hands to the SortableTable.
        sorter = createSorter();
        // One listener serves every row; it tells rows apart by the position stored in each
        // holder.
        clickListener = createClickListener();
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public Object getItem(int i) {
        return getWeapon(i);
    }

    public void setPlayer(PlayerData playerData) {
        // A null player makes getCount return zero, so no sort is needed.
        if (playerData == null) this.player = null;
        else {
            this.player = playerData.player;
            // The stat comparators depend on the player, so a new player requires re-sorting.
            sorter.refresh();
        }
        notifyDataSetChanged();
    }

    public void reset() {
        sorter.clearClickListeners();
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WeaponViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.weapon_item, null);
            holder = new WeaponViewHolder();
            holder.name = (TextView) view.findViewById(R.id.lblWeaponName);
            holder.kills = (TextView) view.findViewById(R.id.lblWeaponKills);
            holder.killsMinute = (TextView) view.findViewById(R.id.lblWeaponKillMin);
            holder.accuracy = (TextView) view.findViewById(R.id.lblWeaponAccuracy);
            holder.serviceStar = (TextView) view.findViewById(R.id.lblServiceStar);
            holder.image = (ImageView) view.findViewById(R.id.imgWeapon);
            view.setTag(holder);
        } else {
            holder = (WeaponViewHolder) view.getTag();
        }

        Weapon weapon = getWeapon(i);

        // Updated on every bind because recycled views move between positions, and the click
        // listener relies on it.
        holder.position = i;
        holder.name.setText(weapon.name);
        // Two decimals in the default locale, so 1.234 shows as "1.23", or "1,23" where the comma
        // is the decimal separator.
        holder.killsMinute.setText(String.format("%.2f", weapon.getKillsMin(player)));
        holder.kills.setText(Long.toString(weapon.getKills(player)));
        // The accuracy fraction is scaled to a percentage and "%%" prints a literal sign, so 0.273
        // shows as "27.3 %".
        holder.accuracy.setText(String.format("%.1f %%", weapon.getAccuracy(player) * 100));
        // A weapon without a star shows "0x".
        if (weapon.star != null) {
            holder.serviceStar.setText(weapon.star.getCount(player) + "x");
        } else {
            holder.serviceStar.setText("0x");
        }
        // Cleared so a recycled row does not keep the previous weapon's image while the new one
        // loads.
        holder.image.setImageDrawable(null);
        if (weapon.img != null) {
            ImageRef ref = new ImageRefBuilder(weapon.img)
                    .view(holder.image, fragment.getActivity())
                    .scale(0.3)
                    .build();
            fragment.imageLoader.request(ref);
        }
        view.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public int getCount() {
        // Zero rows without a player keeps getView from reading stats for a null player.
        return player == null ? 0 : weapons.size();
    }

    public Weapon getWeapon(int pos) {
        return weapons.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeaponViewHolder holder = (WeaponViewHolder) view.getTag();
                Weapon weapon = getWeapon(holder.position);
                Intent intent = new Intent(fragment.getActivity(), WeaponDetailActivity.class);
                // Sends the map key found for this weapon rather than its display name.
                intent.putExtra("weapon_name", AppUtils.findKeyByValue(weaponsByName, weapon));
                fragment.getActivity().startActivity(intent);
            }
        };
    }

    /**
     * Header labels come from the activity, so its layout must already be in place when the
     * adapter is built.
     */
    private SortableTable<Weapon> createSorter() {
        Activity activity = fragment.getActivity();
        final TextView lblHeaderName = (TextView) activity.findViewById(R.id.lblHeaderWeapon);
        final TextView lblHeaderKills = (TextView) activity.findViewById(R.id.lblHeaderWeaponKills);
        final TextView lblHeaderKillsMin = (TextView) activity.findViewById(R.id.lblHeaderWeaponKillMin);
        final TextView lblHeaderAccuracy = (TextView) activity.findViewById(R.id.lblHeaderWeaponAccuracy);

        Comparator<Weapon> nameComparator = new Comparator<Weapon>() {
            @Override
            public int compare(Weapon weapon, Weapon weapon1) {
                // Case-insensitive, so "ak" and "AK" sort together.
                return weapon.name.compareToIgnoreCase(weapon1.name);
            }
        };
        Comparator<Weapon> killsComparator = new Comparator<Weapon>() {
            @Override
            public int compare(Weapon weapon, Weapon weapon1) {
                // Reads the player field when called, so sorts use whichever player was set last.
                return AppUtils.compareLongs(weapon.getKills(player), weapon1.getKills(player));
            }
        };
        Comparator<Weapon> killsMinComparator = new Comparator<Weapon>() {
            @Override
            public int compare(Weapon weapon, Weapon weapon1) {
                return Double.compare(weapon.getKillsMin(player), weapon1.getKillsMin(player));
            }
        };
        Comparator<Weapon> accuracyComparator = new Comparator<Weapon>() {
            @Override
            public int compare(Weapon weapon, Weapon weapon1) {
                return Double.compare(weapon.getAccuracy(player), weapon1.getAccuracy(player));
            }
        };

        SortColumn<Weapon> kills = new SortColumn<Weapon>(lblHeaderKills, killsComparator);
        SortColumn<Weapon> name = new SortColumn<Weapon>(lblHeaderName, nameComparator);
        SortColumn<Weapon> killsMin = new SortColumn<Weapon>(lblHeaderKillsMin, killsMinComparator);
        SortColumn<Weapon> accuracy = new SortColumn<Weapon>(lblHeaderAccuracy, accuracyComparator);

        List<SortColumn<Weapon>> columns = new ArrayList<SortColumn<Weapon>>();
        columns.add(kills);
        columns.add(name);
        columns.add(killsMin);
        columns.add(accuracy);

        // Kills is the initial column, in decreasing order; the columns are passed in the order
        // they were added.
        return new SortableTable<Weapon>(columns, weapons, kills, SortOrder.DECREASING, this);
    }
}
