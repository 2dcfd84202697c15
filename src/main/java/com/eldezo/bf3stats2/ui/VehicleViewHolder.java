/*
 * Caches one vehicle row's views and its last bound position for the shared click listener.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

class VehicleViewHolder {
    public int position;
    public TextView name;
    public TextView killsMinute;
    public TextView kills;
    public TextView time;
    public ImageView image;
}
