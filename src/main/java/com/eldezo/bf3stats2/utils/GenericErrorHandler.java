/*
 * Shows a long toast with the error title and, on the next line, the exception message.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.widget.Toast;

import com.eldezo.bf3stats3.R;

class GenericErrorHandler implements ErrorHandler {

	public void handle(Exception e, Context context) {
		// A null message is printed as the text "null".
		String msg = String.format(context.getString(R.string.error) + ":%n%s", e.getMessage());

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
