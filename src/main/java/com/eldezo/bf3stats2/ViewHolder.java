/*
 * Caches a player row's child views so PlayerAdapter can rebind recycled rows without looking them
 * up again.
 */
package com.eldezo.bf3stats2;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
	public TextView platformView;
	public TextView nameView;
	public ProgressBar levelBar;
	public TextView pointsView;
	public ImageView iconView;
	public TextView rankView;
}
