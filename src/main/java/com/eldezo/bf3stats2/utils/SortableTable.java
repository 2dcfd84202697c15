/*
 * Keeps a caller-owned list sorted by one clickable header column. Each header click picks a
 * column and order, sorts the items list in place, updates the header colours and icons, and
 * notifies the adapter. The constructor attaches the click listeners; refresh re-applies the
 * current sort after items change; clearClickListeners detaches them. The adapter must read from
 * the same list that is sorted here.
 */
package com.eldezo.bf3stats2.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldezo.bf3stats3.R;

import java.util.Collections;
import java.util.List;

public class SortableTable<T> {
	private final List<SortColumn<T>> columns;
	private final List<T> items;
	private final BaseAdapter adapter;
	/**
	 * Both values are replaced on every sortBy call and read by the click listeners to decide the
	 * next order.
	 */
	volatile SortColumn<T> sortColumn;
	volatile SortOrder sortOrder;

	public SortableTable(List<SortColumn<T>> columns, List<T> items, SortColumn<T> sortColumn, SortOrder sortOrder,
						 BaseAdapter adapter) {
		this.columns = columns;
		this.items = items;
		this.adapter = adapter;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		attachClickListeners();
	}

	public void refresh() {
		sortBy(sortColumn, sortOrder);
	}

	public void clearClickListeners() {
		for (SortColumn<T> column : columns) {
			column.view.setOnClickListener(null);
		}
	}

	private void sortBy(SortColumn<T> column, SortOrder sortOrder) {
		// The header of the previous column is reset to white with no icon before switching. This
		// requires sortColumn to be non-null, including the one passed to the constructor.
		sortColumn.view.setTextColor(Color.WHITE);
		setSortIcon(sortColumn.view, SortOrder.DISABLE);

		this.sortColumn = column;
		this.sortOrder = sortOrder;

		// With DISABLE the new column's header stays white and the list is not re-sorted.
		if (sortOrder != SortOrder.DISABLE) {
			sortColumn.view.setTextColor(Color.BLACK);
		}

		// Collections.sort is stable, so items that compare equal keep their order from the
		// previous sort.
		if (sortOrder == SortOrder.DECREASING) {
			Collections.sort(items, column.reversedComparator);
		} else if (sortOrder == SortOrder.INCREASING) {
			Collections.sort(items, column.comparator);
		}
		// sortColumn already points to the new column, so the icon is drawn on its header.
		setSortIcon(sortColumn.view, sortOrder);

		adapter.notifyDataSetChanged();
	}

	private void setSortIcon(TextView view, SortOrder sortOrder) {
		switch (sortOrder) {
			case INCREASING:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_ascending, 0, 0, 0);
				break;
			case DECREASING:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_descending, 0, 0, 0);
				break;
			case DISABLE:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			default:
				break;
		}
	}

	private void attachClickListeners() {
		for (final SortColumn<T> column : columns) {
			column.view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Click cycle: a newly clicked column starts DECREASING, and further clicks on
					// the same column alternate between INCREASING and DECREASING. For example,
					// three clicks on one header give DECREASING, INCREASING, DECREASING; DISABLE
					// also moves to DECREASING.
					if (sortColumn == column) {
						if (sortOrder == SortOrder.DISABLE) {
							sortBy(column, SortOrder.DECREASING);
						} else if (sortOrder == SortOrder.DECREASING) {
							sortBy(column, SortOrder.INCREASING);
						} else {
							sortBy(column, SortOrder.DECREASING);
						}
					} else {
						sortBy(column, SortOrder.DECREASING);
					}
				}
			});
		}
	}
}
