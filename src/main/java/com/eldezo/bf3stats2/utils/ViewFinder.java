/*
 * Looks up a view by resource id, so StatsViewBinder can work from an activity or a view.
 */
package com.eldezo.bf3stats2.utils;

import android.view.View;

interface ViewFinder {
	View findView(int resId);
}
