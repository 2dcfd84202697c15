/*
 * Caches one weapon row's views, including a service star label, along with the row's position.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

class WeaponViewHolder {
    public int position;
    public TextView name;
    public TextView killsMinute;
    public TextView kills;
    public TextView accuracy;
    public ImageView image;
    public TextView serviceStar;
}
