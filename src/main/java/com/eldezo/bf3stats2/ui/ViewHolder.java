/*
 * Caches a grid cell's progress bar and image, stored as its tag.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;

class ViewHolder {
    public ProgressBar progressBar;
    public ImageView image;
}
