/*
 * Caches a grid tile's count label and image as its view tag.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for dogtag gridview.
 */
class DogtagGridViewHolder {
    public TextView countLabel;
    public ImageView image;
}
