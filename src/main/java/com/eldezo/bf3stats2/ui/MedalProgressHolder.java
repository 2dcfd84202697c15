/*
 * Holds one list row's child views, found once at inflation and reused when the row is recycled.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class MedalProgressHolder
{
    public TextView nameText;
    public TextView percentText;
    public TextView progressText;
    public TextView countText;
    public ProgressBar progressBar;
    public ImageView medalImage;
}
