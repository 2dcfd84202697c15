/*
 * Contract for turning one exception into user feedback within a Context.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;

interface ErrorHandler {
	void handle(Exception e, Context context);

}
