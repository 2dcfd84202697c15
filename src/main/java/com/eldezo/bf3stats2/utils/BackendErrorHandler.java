/*
 * Shows a long toast for a backend response error. By default it shows the bf3stats error title
 * and the exception message. For a few statuses it shows a fixed message with the status name in
 * parentheses instead.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.widget.Toast;

import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3stats3.R;

class BackendErrorHandler implements ErrorHandler {

	public void handle(Exception e, Context context) {
		// The cast requires a ResponseException; any other exception type throws
		// ClassCastException here.
		ResponseException re = (ResponseException) e;
		String msg = String.format("%s:%n%s", context.getString(R.string.error_from_bf3stats),
				e.getMessage());
		// Any status other than the four listed keeps the default message built above.
		switch (re.getStatus()) {
			case NO_BACKEND:
			case NO_RESPONSE:
			case FULL:
				msg = String.format("%s:%n%s. (%s)", context.getString(R.string.error),
						context.getString(R.string.error_no_backend), re.getStatus());
				break;
			case NO_TASK:
				msg = String.format("%s:%n%s. (%s)", context.getString(R.string.error),
						context.getString(R.string.error_no_task), re.getStatus());
				break;
		}

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

	}

}
