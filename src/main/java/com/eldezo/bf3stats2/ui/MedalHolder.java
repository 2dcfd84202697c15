/*
 * Caches one grid cell's count label and medal image so getView skips lookups.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

class MedalHolder
{
    public TextView countText;
    public ImageView medalImage;
}
