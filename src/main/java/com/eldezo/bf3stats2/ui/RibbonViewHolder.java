package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

/** Caches the views of a ribbon grid item, avoiding repeated view lookups. */
class RibbonViewHolder {
	/* package */ TextView countView;
	/* package */ ImageView icon;
}
