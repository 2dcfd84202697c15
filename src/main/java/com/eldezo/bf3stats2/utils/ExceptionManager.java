/*
 * Turns an exception into a toast for the user and a log entry. handleException walks a registry
 * of exception classes in insertion order and picks the first that is a supertype of, or the same
 * as, the thrown class. When none fits it falls back to a generic message; the exception is logged
 * either way. The registry is filled once in a static initializer.
 */
package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.ResponseException;
import com.eldezo.bf3statsfetch.entities.ResultStatus;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExceptionManager {

	/**
	 * Insertion order matters: findHandler returns the first assignable entry, so a more specific
	 * class must be registered before any of its supertypes.
	 */
	@SuppressWarnings("rawtypes")
	private static final Map<Class, ExceptionHandler> handlers = new LinkedHashMap<Class, ExceptionHandler>();

	static {
		registerHandlers();
	}

	private ExceptionManager() {
	}

	private static void registerHandlers() {
		handlers.put(IOException.class, new IOExceptionHandler());
		handlers.put(ResponseException.class, new ResponseExceptionHandler());

		// Any IllegalArgumentException, or a subclass of it, gets the plain error-plus-message
		// toast.
		handlers.put(IllegalArgumentException.class, new PlayerNotFoundExceptionHandler());
	}

	/**
	 * Synchronized on the class, so one caller's lookup, toast and log run at a time.
	 */
	public static synchronized void handleException(Exception exception, Context context) {
		ExceptionHandler handler = findHandler(exception.getClass());

		if (handler == null) {
			final String errorMsg = context.getString(R.string.error) + ":\n"
					+ exception.getClass().getSimpleName() + ": " + exception.getMessage();

			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		} else {
			handler.handleException(exception, context);
		}

		logException(exception, context);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static ExceptionHandler findHandler(Class<? extends Exception> exceptionClass) {
		for (Class handlerClass : handlers.keySet()) {
			if (handlerClass.isAssignableFrom(exceptionClass)) {
				return handlers.get(handlerClass);
			}
		}

		return null;
	}

	private static void logException(Exception exp, Context context) {
		final String errorMsg = context.getString(R.string.error) + ":\n" + exp.getClass().getSimpleName() + ": "
				+ exp.getMessage();

		Log.e("BF3STATS", errorMsg, exp);
	}

	private interface ExceptionHandler {
		void handleException(Exception exp, Context context);
	}

	private static class ResponseExceptionHandler implements ExceptionHandler {

		@Override
		public void handleException(Exception exp, Context context) {
			ResponseException responseExp = (ResponseException) exp;
			String errorMsg = String.format("%s:%n%s", context.getString(R.string.error_from_bf3stats), exp
					.getMessage());

			ResultStatus status = responseExp.getStatus();
			// Backend-unavailable statuses replace the server's message with a fixed no-backend
			// text plus the status name; any other status keeps the message built above.
			switch (status) {
			case NO_BACKEND:
			case FULL:
			case NO_RESPONSE:
				errorMsg = String.format("%s:%n%s. (%s)", context.getString(R.string.error),
						context.getString(R.string.error_no_backend), responseExp.getStatus());
				break;
			default:
				break;
			}

			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	private static class IOExceptionHandler implements ExceptionHandler {

		@Override
		public void handleException(Exception exp, Context context) {
			String expMsg = exp.getMessage();
			// Some IOExceptions carry no message, so the class name is shown in its place.
			if (expMsg == null) {
				expMsg = exp.getClass().getSimpleName();
			}

			String errorMsg = String.format("%s:%n%s%n(%s)", context.getString(R.string.error),
					context.getString(R.string.error_no_connection), expMsg);

			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	private static class PlayerNotFoundExceptionHandler implements ExceptionHandler {

		@Override
		public void handleException(Exception exp, Context context) {
			final String errorMsg = String.format(context.getString(R.string.error) + ":%n%s", exp.getMessage());
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}
}
