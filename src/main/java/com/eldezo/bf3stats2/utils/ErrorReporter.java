/*
 * Reports an exception to the user and to the log. A handler is chosen by the exception's class
 * from a fixed table, and a plain toast with class name and message is shown when none matches. In
 * every case the error is then logged with its stack trace under the "BF3STATS" tag.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.eldezo.bf3statsfetch.client.StatsException;
import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3stats3.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorReporter {
	/**
	 * Registration order matters because findHandler takes the first registered type that is a
	 * supertype of the exception's class; for example, a FileNotFoundException resolves to the
	 * IOException handler.
	 */
	private static final Map<Class<? extends Exception>, ErrorHandler> HANDLERS = new LinkedHashMap<Class<? extends Exception>, ErrorHandler>();

	static {
		registerHandlers();
	}

	private static void registerHandlers() {
		HANDLERS.put(StatsException.class, new PlainErrorHandler());
		HANDLERS.put(IOException.class, new ConnectionErrorHandler());
		HANDLERS.put(ResponseException.class, new BackendErrorHandler());
		HANDLERS.put(IllegalArgumentException.class, new GenericErrorHandler());
	}

	/**
	 * synchronized locks on the ErrorReporter class, so concurrent reports run one at a time.
	 */
	public synchronized static void reportError(Exception e, Context context) {
		ErrorHandler handler = findHandler(e.getClass());

		if (handler == null) {
			Toast.makeText(context,
					context.getString(R.string.error) + ":\n" + e.getClass().getSimpleName() + ": " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		} else {
			handler.handle(e, context);
		}

		logError(e, context);
	}

	/**
	 * Returns null when no registered type matches, for example for a NullPointerException.
	 */
	private static ErrorHandler findHandler(Class<?> clazz) {
		for (Class<?> handledType : HANDLERS.keySet()) {
			if (handledType.isAssignableFrom(clazz)) {
				return HANDLERS.get(handledType);
			}
		}
		return null;
	}

	private static void logError(Exception e, Context context) {
		Log.e("BF3STATS", context.getString(R.string.error) + ":\n" + e.getClass().getSimpleName() + ": "
				+ e.getMessage(), e);
	}

}
