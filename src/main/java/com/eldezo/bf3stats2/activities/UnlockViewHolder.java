/*
 * Caches one unlock row's icon and progress bar so recycled rows skip lookups.
 */
package com.eldezo.bf3stats2.activities;

import android.widget.ImageView;
import android.widget.ProgressBar;

class UnlockViewHolder {
    public ImageView icon;
    public ProgressBar progress;
}
