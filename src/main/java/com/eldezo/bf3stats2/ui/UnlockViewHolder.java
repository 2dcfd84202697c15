/*
 * Caches the child views of one unlock row, so a recycled row is refilled without looking them up
 * again.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class UnlockViewHolder {
    public TextView name;
    public TextView percent;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView leftText;
    public ImageView image;
}
