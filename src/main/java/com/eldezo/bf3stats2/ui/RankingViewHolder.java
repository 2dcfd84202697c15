package com.eldezo.bf3stats2.ui;

import android.widget.TextView;

/** Caches the views of a ranking list item, avoiding repeated view lookups. */
class RankingViewHolder {
	/* package */ TextView nameView;
	/* package */ TextView valueView;
	/* package */ TextView rankView;
	/* package */ TextView topView;
}
