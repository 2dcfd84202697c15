/*
 * Pairs a header TextView with a comparator and its reverse. The reverse is built once here, so
 * SortableTable can sort either way without creating new comparators.
 */
package com.eldezo.bf3stats2.utils;

import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

public class SortColumn<T> {
	public final TextView view;
	public final Comparator<T> comparator;
	public final Comparator<T> reversedComparator;

	public SortColumn(TextView view, Comparator<T> comparator) {
		this.view = view;
		this.comparator = comparator;
		reversedComparator = Collections.reverseOrder(comparator);
	}
}
