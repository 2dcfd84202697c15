/*
 * Finds views anywhere in the activity's window using Activity.findViewById, which returns null
 * for ids it does not find.
 */
package com.eldezo.bf3stats2.utils;

import android.app.Activity;
import android.view.View;

class ViewFinderFromActivity implements ViewFinder {
	
	private final Activity activity;
	
	public ViewFinderFromActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View findView(int resId) {
		return activity.findViewById(resId);
	}

}
