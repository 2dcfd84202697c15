/*
 * Caches one assignment row's widgets, kept on the row's tag for reuse.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class AssignmentViewHolder {
    public TextView nameView;
    public TextView descView;
    public TextView criteriaView;
    public ProgressBar progressBar;
    public ImageView imageView;
}
