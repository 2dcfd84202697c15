/*
 * Shows a long toast with the error title and a no-connection line, then the exception message in
 * parentheses. When the message is null, the exception's simple class name is shown instead.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.widget.Toast;

import com.eldezo.bf3stats3.R;

class ConnectionErrorHandler implements ErrorHandler {

	public void handle(Exception e, Context context) {
		String msg = e.getMessage();
		if (msg == null) {
			msg = e.getClass().getSimpleName();
		}
		msg = String.format("%s:%n%s%n(%s)",
				context.getString(R.string.error),
				context.getString(R.string.error_no_connection), msg);

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
