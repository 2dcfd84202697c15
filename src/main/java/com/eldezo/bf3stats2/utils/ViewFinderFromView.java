/*
 * Finds views only within the given view's subtree, including the view itself.
 */
package com.eldezo.bf3stats2.utils;

import android.view.View;

class ViewFinderFromView implements ViewFinder {

	private final View view;

	public ViewFinderFromView(View view) {
		this.view = view;
	}

	@Override
	public View findView(int resId) {
		return view.findViewById(resId);
	}
}
