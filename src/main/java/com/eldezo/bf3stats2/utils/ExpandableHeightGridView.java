/*
 * GridView that, when expanded, measures its height to fit all rows instead of the height offered
 * by its parent. When not expanded, it measures like a normal GridView.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
			// two bits encode the mode. AT_MOST with this size lets the grid take whatever height
			// its rows need.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height into the layout params keeps that full height for later
			// layout passes; this step needs the view to already have layout params.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Takes effect at the next measure pass, since the setter does not request a layout.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
