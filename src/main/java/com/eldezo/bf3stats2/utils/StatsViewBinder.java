/*
 * Writes formatted stats into views looked up by resource id, from either an activity or a view
 * root. Each found view is cached by id, so later writes skip the lookup; clear empties the cache
 * so lookups start over. Whole numbers get space-separated thousands, ratios get two decimals and
 * a colour relative to 1, fractions become percentages, and seconds become hours and minutes.
 */
package com.eldezo.bf3stats2.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class StatsViewBinder {
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH.mm dd.MM.yyyy");
	private final SparseArray<View> views = new SparseArray<View>();

	private final ViewFinder finder;

	public StatsViewBinder(Activity activity) {
		finder = new ViewFinderFromActivity(activity);
	}

	public StatsViewBinder(View view) {
		finder = new ViewFinderFromView(view);
	}

	public void clear() {
		views.clear();
	}

	public void setLongValue(int resId, long value) {
		setTextValue(resId, formatNumber(value));
	}

	/**
	 * The colour compares against 1: for example, 1.25 turns green, 0.80 turns red, and exactly 1
	 * turns light grey. Unlike the text step, this step requires the view to exist.
	 */
	public void setDoubleValue(int resId, double value) {
		setTextValue(resId, String.format("%.2f", value));

		TextView view = findView(resId);
		if (value > 1) {
			view.setTextColor(Color.GREEN);
		} else if (value < 1) {
			view.setTextColor(Color.RED);
		} else {
			view.setTextColor(Color.LTGRAY);
		}
	}

	public void setPercentValue(int resId, double value) {
		// value is a fraction: 0.456 is shown as "45.6 %".
		setTextValue(resId, String.format("%.1f %%", value * 100));
	}

	public void setDurationValue(int resId, double value) {
		// value is in seconds: 3725 is shown as "01H 02M".
		setTextValue(resId, AppUtils.formatHoursMinutes(value));
	}

	public void setTextValue(int resId, String value) {
		TextView view = findView(resId);
		if (value != null) {
			// Replaces the modifier letter prime with an ASCII apostrophe before display.
			value = value.replace('ʹ', '\'');
		}
		// An id with no matching view is skipped silently.
		if (view != null) {
			view.setText(value);
		}
	}

	public void setProgressValue(int resId, int currentValue, int maxValue) {
		ProgressBar view = findView(resId);
		// This is to 'clear' the cached value of the progress bar because one can
		// not set progress to a value bigger than the view's max progress.
		// This resets the progress of the bar to 0.
		view.setMax(0);
		view.setProgress(0);

		// Max is set before progress so the new progress is not clamped to an older, smaller max.
		view.setMax(maxValue);
		view.setProgress(currentValue);
	}

	/**
	 * Only the sign of leftValue matters. Positive makes the left view bold white and the right
	 * light grey. Negative does the reverse, and zero leaves both white with normal weight.
	 */
	public void highlightLeader(int resIdLeft, int resIdRight, double leftValue) {
		TextView leftView = findView(resIdLeft);
		TextView rightView = findView(resIdRight);
		if (leftValue > 0) {
			leftView.setTextColor(Color.WHITE);
			leftView.setTypeface(Typeface.DEFAULT_BOLD);
			
			rightView.setTextColor(Color.LTGRAY);
			rightView.setTypeface(Typeface.DEFAULT);
		} else if (leftValue < 0) {
			leftView.setTextColor(Color.LTGRAY);
			leftView.setTypeface(Typeface.DEFAULT);
			
			rightView.setTextColor(Color.WHITE);
			rightView.setTypeface(Typeface.DEFAULT_BOLD);
		} else {

			leftView.setTextColor(Color.WHITE);
			leftView.setTypeface(Typeface.DEFAULT);

			rightView.setTextColor(Color.WHITE);
			rightView.setTypeface(Typeface.DEFAULT);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		T t = null;

		// A lookup that found nothing stores null, and get then returns null, so missing ids are
		// searched again on each call.
		if (views.get(id) != null) {
			t = (T) views.get(id);
		} else {
			t = (T) finder.findView(id);
			views.put(id, t);
		}

		return t;
	}

	private static String formatNumber(long number) {
		String numString = Long.toString(number);
		StringBuffer buffer = new StringBuffer();

		// Walks the digits right to left and adds a space before each group of three. For 1234567,
		// the buffer becomes " 765 432 1", which reverses to "1 234 567 " and trims to "1 234
		// 567".
		for (int i = numString.length() - 1, j = 0; i >= 0; i--, j++) {
			if (j % 3 == 0) {
				buffer.append(' ');
			}
			buffer.append(numString.charAt(i));
		}

		return buffer.reverse().toString().trim();
	}
}
