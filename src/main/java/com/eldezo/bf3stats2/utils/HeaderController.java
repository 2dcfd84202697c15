/*
 * Drives click-to-sort column headers for a list adapter. Each header pairs a TextView with an
 * ascending comparator and its reversed form. Clicking a header re-sorts the shared item list in
 * place, highlights that header with a direction arrow and tells the adapter to redraw. The
 * controller keeps one selected header and one state, and the constructor attaches the click
 * handlers at once, so dismissListeners must be called to detach them.
 */
package com.eldezo.bf3stats2.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldezo.bf3stats3.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeaderController<T> {

	public static enum HeaderState {
		INCREASING,
		DECREASING,
		DISABLE
	}

	public static class Header<T> {

		public final TextView textView;
		public final Comparator<T> incComparator;
		public final Comparator<T> decComparator;

		public Header(TextView textView, final Comparator<T> incComparator) {
			this.textView = textView;
			this.incComparator = incComparator;
			// Descending order is derived by reversing the ascending comparator, so each column
			// needs only one comparator.
			this.decComparator = Collections.reverseOrder(incComparator);
		}
	}

	private final List<Header<T>> headers;
	private final List<T> items;
	private final BaseAdapter adapter;

	private volatile Header<T> selectedHeader;
	private volatile HeaderState state;

	public HeaderController( //
			final List<Header<T>> headers, final List<T> items, Header<T> selected, HeaderState state,
			final BaseAdapter adapter) {
		this.headers = headers;
		this.items = items;
		this.adapter = adapter;
		this.selectedHeader = selected;
		this.state = state;
		addOnclickHandlers();
	}

	public void updateSorting() {
		updateState(selectedHeader, state);
	}

	public void dismissListeners() {
		for (final Header<T> header : this.headers) {
			header.textView.setOnClickListener(null);
		}
	}

	/**
	 * The previously selected header is reset to white with no arrow before the new one is styled,
	 * so only one header shows an arrow. In DISABLE state no sort happens and the header stays
	 * white.
	 */
	private void updateState(Header<T> header, HeaderState newState) {
		// Modify ui and sort based on new args
		selectedHeader.textView.setTextColor(Color.WHITE);
		setHeaderArrow(selectedHeader.textView, HeaderState.DISABLE);

		selectedHeader = header;
		this.state = newState;

		if (newState != HeaderState.DISABLE) {
			selectedHeader.textView.setTextColor(Color.BLACK);
		}

		if (newState == HeaderState.DECREASING) {
			Collections.sort(items, header.decComparator);
		} else if (newState == HeaderState.INCREASING) {
			Collections.sort(items, header.incComparator);
		}

		setHeaderArrow(selectedHeader.textView, newState);
		adapter.notifyDataSetChanged();
	}

	private void setHeaderArrow(TextView textView, HeaderState state) {
		switch (state) {
		case INCREASING:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_ascending, 0, 0, 0);
			break;
		case DECREASING:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_descending, 0, 0, 0);
			break;
		case DISABLE:
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		}
	}

	private void addOnclickHandlers() {
		for (final Header<T> header : this.headers) {
			header.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the selected header flips between DECREASING and INCREASING, and a
					// disabled one resumes at DECREASING; clicking any other header starts it at
					// DECREASING.
					if (selectedHeader == header) {
						if (state == HeaderState.DISABLE) {
							updateState(header, HeaderState.DECREASING);
						} else if (state == HeaderState.DECREASING) {
							updateState(header, HeaderState.INCREASING);
						} else {
							updateState(header, HeaderState.DECREASING);
						}
					} else {
						updateState(header, HeaderState.DECREASING);
					}
				}
			});
		}
	}
}
