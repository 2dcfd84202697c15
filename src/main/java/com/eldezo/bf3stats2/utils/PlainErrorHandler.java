/*
 * Shows only the exception message as a long toast, with no title or class name.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.widget.Toast;

class PlainErrorHandler implements ErrorHandler {

	public void handle(Exception e, Context context) {
		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	}

}
