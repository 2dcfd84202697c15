package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for dogtag listview.
 */
class DogtagListViewHolder {
    /**
     * Filled once per inflated row and kept as that row view's tag.
     */
    public TextView playerName;
    public TextView countLabel;
    public TextView dateLabel; // lastTaken, really
    public ImageView image;
}
